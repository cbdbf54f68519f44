package se.tv4.tv4play.ui.tv.player.endscreen

import se.tv4.tv4play.domain.model.content.clip.Clip

/**
 * Where a clip in the next-clips list leads when it is long-pressed.
 */
sealed class ClipNavigation {
    data class ClipsDetail(val clip: Clip) : ClipNavigation()
}
