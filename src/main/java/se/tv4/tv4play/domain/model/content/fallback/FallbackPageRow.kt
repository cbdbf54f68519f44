package se.tv4.tv4play.domain.model.content.fallback

import androidx.annotation.DrawableRes

/** A carousel row of the fallback page: its heading, its background drawable and its playable items. */
data class FallbackPageRow(
    val title: String,
    @DrawableRes val image: Int,
    val items: List<FallbackPageRowItem>,
)
