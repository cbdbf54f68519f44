/*
 * Supplies a movie's actor and director names to the ProgramCredits contract.
 */
package se.tv4.tv4play.domain.model.content.movie

import se.tv4.tv4play.domain.model.content.program.ProgramCredits

data class MovieCredits(
    override val actors: List<String>,
    override val directors: List<String>
) : ProgramCredits
