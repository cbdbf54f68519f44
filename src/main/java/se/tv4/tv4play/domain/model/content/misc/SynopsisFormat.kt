package se.tv4.tv4play.domain.model.content.misc

/** The synopsis text under the name the TV channel selector shows it by. */
fun Synopsis.formatSynopsis(): String = synopsisText()
