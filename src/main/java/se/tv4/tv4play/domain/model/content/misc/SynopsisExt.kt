package se.tv4.tv4play.domain.model.content.misc

/** The synopsis shown with a media's details: the long text when there is one, else the standard text. */
fun Synopsis.mediaSynopsis(): String = extended?.takeIf { it.isNotBlank() } ?: text
