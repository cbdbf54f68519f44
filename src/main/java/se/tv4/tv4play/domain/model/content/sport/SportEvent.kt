package se.tv4.tv4play.domain.model.content.sport

import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

/** A (live) sport broadcast. */
interface SportEvent : PlayableAsset {
    val upsell: Upsell?
}
