/*
 * A frame view that inflates the player layout and renders a Player through it. Assigning player
 * passes a LocalPlayer's ExoPlayer to the inner media view, sets up the subtitle view and starts a
 * job that keeps the subtitle size in step with the player's language tracks. Replacing the
 * player, or detaching the view from its window, cancels that job through the playerJob setter.
 * setPortrait switches the inner view between sizing driven by its width and fitting inside its
 * parent.
 */
package se.tv4.nordicplayer.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.core.view.updateLayoutParams
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import fi.welnevik.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.databinding.PlayerViewBinding
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.util.viewScope

@OptIn(UnstableApi::class)
public class NordicPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * attachToRoot is true, so the player layout becomes this frame's child during construction.
     */
    private val binding = PlayerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The [Player] that should be rendered.
     *
     * Set this to `null` to detach the player.
     */
    public var player: Player? = null
        set(value) {
            // Assigning the same player again returns early, so the collectors are not restarted
            // and the subtitle padding is not reapplied.
            if (field == value) {
                return
            }

            // The old player's collectors are cancelled first, so the old flows cannot resize
            // subtitles after the switch.
            playerJob = null

            // A player is attached whether or not it is already playing.
            field = value
            // Only a LocalPlayer supplies an ExoPlayer. Any other Player leaves the inner view
            // without a media player, although its collectors still run.
            binding.playerView.player = (field as? LocalPlayer)?.exoPlayer
            // This block runs only for a non-null player; with null, the job stays cleared and the
            // subtitle styling is left as it was.
            field?.let { player ->
                playerJob = viewScope().launch { initPlayer(player) }

                binding.playerView.subtitleView?.apply {
                    // Applies the size from the current track state right away, before the
                    // launched collectors deliver their first value.
                    applySubtitleSize(player.languageTracks.value?.selectedSubtitleSize)

                    val bottomPadding = resources.getDimensionPixelSize(R.dimen.subtitle_bottom_padding)
                    setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
                    // Zeroing the fraction leaves the fixed pixel padding set above as the
                    // subtitle view's bottom offset.
                    setBottomPaddingFraction(0f)
                }
            }
        }

    /**
     * A non-null size sets a fixed text size in sp. A null size falls back to the configured
     * fraction, or to the user's default style and size, and turns embedded styles off. With no
     * player attached, a null size changes nothing.
     */
    private fun applySubtitleSize(size: SubtitleSize?) {
        binding.playerView.subtitleView?.apply {
            if (size == null) {
                // This returns from apply, not from the method, so the view is left unchanged when
                // there is no config to read.
                val currentPlayer = player ?: return@apply
                val configuredFraction = currentPlayer.playerConfig.playerSettings.subtitleFractionalSize

                // Only fractions strictly between 0 and 0.1 apply, e.g. 0.05; 0 or 0.1 fall back
                // to setUserDefaultStyle() and setUserDefaultTextSize().
                if (configuredFraction > 0f && configuredFraction < 0.1f) {
                    setFractionalTextSize(configuredFraction)
                } else {
                    setUserDefaultStyle()
                    setUserDefaultTextSize()
                }

                // Ensure we don't render embedded styles
                setApplyEmbeddedStyles(false)
                setApplyEmbeddedFontSizes(false)
            } else {
                // The embedded-style flags are not touched here, so they keep whatever the last
                // null pass set.
                setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, size.textSize.value)
            }
        }
    }

    // Managed by the setter
    private var playerJob: Job? = null
        set(value) {
            // The job being replaced is cancelled first, so assigning null is how the player
            // setter stops the collectors.
            field?.cancel()
            field = value
        }

    /**
     * Starts as true, so a first call to setPortrait(true) does nothing and the layout params stay
     * as inflated.
     */
    private var portrait: Boolean = true

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This runs the player setter, which cancels the collectors and unhooks the ExoPlayer.
        // After the view is reattached, player must be assigned again.
        player = null
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun setPortrait(value: Boolean) {
        if (portrait == value) {
            return
        }
        portrait = value

        binding.playerView.updateLayoutParams<ViewGroup.LayoutParams> {
            // In portrait the height wraps the content; in landscape the view fills its parent.
            height = if (value) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        }

        // FIXED_WIDTH derives the height from the width and the video's aspect ratio, e.g. 1080 px
        // wide at 16:9 gives about 608 px; FIT scales the video to fit inside the parent's bounds.
        binding.playerView.resizeMode = if (value) AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH else AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    /**
     * Runs inside playerJob, so cancelling that job cancels both child collectors.
     */
    private suspend fun initPlayer(player: Player) {
        // Both collectors run concurrently until the player job is cancelled
        coroutineScope {
            launch { collectPlayerState(player) }
            launch { collectSubtitleSize(player) }
        }
    }

    /**
     * Reapplies the size on every language-track emission, even when the selected size has not
     * changed.
     */
    private suspend fun collectPlayerState(player: Player) {
        player.languageTracks.collectLatest { languageTracks ->
            applySubtitleSize(languageTracks?.selectedSubtitleSize)
        }
    }

    /**
     * Emits only when the selected size changes, so a new track list with the same size is
     * skipped; a null track list maps to null and takes the fallback path.
     */
    private suspend fun collectSubtitleSize(player: Player) {
        player.languageTracks
            .map { it?.selectedSubtitleSize }
            .distinctUntilChanged()
            .collectLatest { size -> applySubtitleSize(size) }
    }
}
