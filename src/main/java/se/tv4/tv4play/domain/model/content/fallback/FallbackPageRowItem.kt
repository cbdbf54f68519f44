package se.tv4.tv4play.domain.model.content.fallback

import androidx.annotation.DrawableRes

/**
 * One card of a fallback row as the fallback config gives it: its title, description and the stream (encoder) it
 * plays. image is no part of the config; prepareForRendering sets it to the row's bundled drawable.
 */
data class FallbackPageRowItem(
    val title: String? = null,
    val description: String? = null,
    val encoder: String? = null,
    @DrawableRes val image: Int = 0,
)
