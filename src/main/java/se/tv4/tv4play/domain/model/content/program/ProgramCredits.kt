/*
 * Names of a program's actors and directors, as plain strings.
 */
package se.tv4.tv4play.domain.model.content.program

interface ProgramCredits {
    val actors: List<String>
    val directors: List<String>
}
