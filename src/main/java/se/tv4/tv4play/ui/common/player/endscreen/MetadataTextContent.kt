package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Recomposes an episode (mode 0) or recommendation metadata text.
 */
class MetadataTextContent(
    @JvmField val modifier: Modifier,
    @JvmField val text: String,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
    @JvmField val mode: Int,
) : (Composer, Int) -> Unit {
    /**
     * The changed argument is ignored. Both branches replay the captured flags with the low bit
     * set to force the call.
     */
    override fun invoke(composer: Composer, changed: Int) =  when (mode) {
        0 -> EpisodeMetadataLabel(
            updateChangedFlags(changedFlags or 1),
            defaultFlags,
            composer,
            modifier,
            text,
        )
        else -> showMetadataText(
            updateChangedFlags(changedFlags or 1),
            defaultFlags,
            composer,
            modifier,
            text,
        )
    }
}
