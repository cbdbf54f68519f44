/*
 * Series credits: actors and directors from ProgramCredits, plus a hosts list that is not part of
 * that interface.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.domain.model.content.program.ProgramCredits

data class SeriesCredits(
    override val actors: List<String>,
    override val directors: List<String>,
    val hosts: List<String>,
) : ProgramCredits
