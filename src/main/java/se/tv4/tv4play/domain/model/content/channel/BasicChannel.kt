package se.tv4.tv4play.domain.model.content.channel

import se.tv4.tv4play.domain.model.content.misc.ImageImpl

/** A channel as the tableau lists it: its logo and the upsell tier that unlocks it. */
data class BasicChannel(
    val channelId: String,
    val logo: ImageImpl?,
    val upsellTierName: String,
    val hasAccess: Boolean,
)
