package se.tv4.tv4play.domain.model.content.misc

/** A director or host credit: the person's name. */
data class Credit(
    val name: String,
)
