/*
 * Observed values are dispatched by the integer kind and applied either to a clip player screen or
 * to a stored playback error. For kind 0 the value is a ContentState. When it is Playable, any
 * next-content overlay is removed and the details panel is filled with titles, a time/duration
 * line and a context-menu listener for a Clip or an Episode. For kind 1 a Boolean controls-visible
 * flag decides whether the toolbar is hidden. Any other kind writes a PlaybackException into a
 * MutableState.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.compose.runtime.MutableState
import androidx.core.view.isGone
import fi.welnevik.R
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.widgets.cards.ClipPublishFormatter
import se.tv4.tv4play.ui.mobile.util.isLandscape
import timber.log.Timber
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.episodeToContextMenuConfig

/**
 * The target must match the kind: a ClipPlayerFragment for kinds 0 and 1, and a
 * MutableState<PlaybackException?> otherwise. The value must also have the type its branch casts
 * to, or invoke throws ClassCastException.
 */
class ClipPlayerStateHandler(
  private val target: Any,
  private val kind: Int,
) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
        val fragment = target as ClipPlayerFragment
        val state = value as ContentState

        when (state) {
          is ContentState.Playable -> {
            // Drop the "next content" overlay once new content is playable
            Timber.d("removeNextContentFragment")
            // Committing after state is saved would throw IllegalStateException, so in that case
            // the overlay is left in place.
            if (!fragment.childFragmentManager.isStateSaved) {
              fragment.childFragmentManager.findFragmentByTag("next_content_fragment_tag")?.let { nextContentFragment ->
                fragment.childFragmentManager.beginTransaction()
                  .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                  .remove(nextContentFragment)
                  .commit()
              }
            }
            // Playable assets that are neither Clip nor Episode leave the details panel showing
            // whatever it held before.
            when (val playableAsset = state.playableAsset) {
              is Clip ->
                with(fragment.binding!!.details) {
                  clipItemTitle.text = playableAsset.parentTitle
                  clipItemBroadcastDate.text = playableAsset.title
                  clipItemProgram.text = fragment.run {
                    val formattedTime =
                      ClipPublishFormatter.formatPublishDate(
                        requireContext(),
                        playableAsset.video.duration.value,
                        playableAsset.playableFrom?.calendar,
                      )

                    // Live clips show only the formatted time. Other clips show the time and the
                    // duration value together through the news__broadcast_details format string.
                    return@run if (playableAsset.video.isLiveContent) {
                      formattedTime
                    } else {
                      getString(
                        R.string.news__broadcast_details,
                        formattedTime,
                        playableAsset.video.duration.value,
                      )
                    }
                  }

                  // The listener is replaced on every Playable state, so the menu always opens for
                  // the most recently shown asset.
                  clipItemMoreInfoIcon.setOnClickListener {
                    ContextMenuFragment.newInstance(
                      clipToContextMenuConfig(playableAsset),
                      fragment.clipListViewModel.getPanelSource(),
                    ).show(fragment.childFragmentManager, "ContextMenuFragment")
                  }
                }
              is Episode ->
                with(fragment.binding!!.details) {
                  clipItemTitle.text = playableAsset.seriesTitle
                  clipItemBroadcastDate.text = playableAsset.title
                  clipItemProgram.text = fragment.run {
                    val formattedTime =
                      ClipPublishFormatter.formatPublishDate(
                        requireContext(),
                        playableAsset.duration?.value,
                        playableAsset.playableFrom?.calendar,
                      )

                    return@run if (playableAsset.isLiveContent) {
                      formattedTime
                    } else {
                      // A non-live episode with no duration gets empty program text instead of a
                      // formatted line.
                      playableAsset.duration?.value?.let {
                        getString(
                          R.string.news__broadcast_details,
                          formattedTime,
                          it,
                        )
                      } ?: ""
                    }
                  }

                  clipItemMoreInfoIcon.setOnClickListener {
                    ContextMenuFragment.newInstance(
                      episodeToContextMenuConfig(playableAsset),
                      fragment.clipListViewModel.getPanelSource(),
                    ).show(fragment.childFragmentManager, "ContextMenuFragment")
                  }
                }
              else -> {
                // no-op
              }
            }
          }
          else -> {
            // no-op
          }
        }
      }
      1 -> {
        val fragment = target as ClipPlayerFragment
        val isControlsVisible = value as Boolean

        // The toolbar is hidden only in landscape with controls hidden. In portrait, or with
        // controls visible, the result is false. A null activity gives null, and null == true is
        // false, so the toolbar stays shown.
        fragment.binding!!.toolbar.isGone = fragment.activity?.let {
          it.isLandscape() && !isControlsVisible
        } == true
      }
      else -> {
        val lastPlayerException = target as MutableState<PlaybackException?>
        val exception = value as PlaybackException

        // Only the latest exception is kept, because each call overwrites the previous value.
        lastPlayerException.value = exception
      }
    }
  }
}
