package se.tv4.tv4play.ui.mobile.player.endscreen

import se.tv4.tv4play.domain.model.content.clip.Clip

/**
 * The clips offered after a clip ends, in play order, with the index of the clip just played.
 */
data class NextClipContent(
    val currentIndex: Int,
    val order: List<Clip>,
)

/** The clip at this index of the offered clips. */
internal fun Int.toClipFromClientList(content: NextClipContent?): Clip = content!!.order[this]
