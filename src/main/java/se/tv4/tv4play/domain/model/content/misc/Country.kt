package se.tv4.tv4play.domain.model.content.misc

/** A production country: its code and display name. */
data class Country(
    val code: String,
    val name: String,
)
