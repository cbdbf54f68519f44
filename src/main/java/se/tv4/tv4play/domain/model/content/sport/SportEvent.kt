package se.tv4.tv4play.domain.model.content.sport

import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

/** A (live) sport broadcast. */
interface SportEvent : PlayableAsset {
    val upsell: Upsell?
    val synopsis: Synopsis
    val images: SportEventImages
    val league: String?
    val arena: String?
    val round: String?
    /** The sport the event belongs to (the gateway's genre). */
    val sport: String?
    /** Whether the event is broadcast from the studio rather than an arena. */
    val isStudio: Boolean
}
