package se.tv4.tv4play.domain.model.content.misc

/** The text to show for a synopsis: the brief form when there is one, else the full text. */
fun Synopsis.synopsisText(): String = brief?.takeIf { it.isNotBlank() } ?: text
