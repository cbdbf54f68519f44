/*
 * Applies each background state from the page view model to the fragment. Every emission first
 * releases the trailer player, which also cancels pending handler posts, and clears the current
 * blur-hash image. It then shows the state's image, leaves the default empty background, or shows
 * the image and schedules the trailer.
 */
package se.tv4.tv4play.ui.tv.page

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class BackgroundStateCollector(private val fragment: BaseContentPageFragment) :
    FlowCollector<TVContentPageViewModel.BackgroundState> {
    override suspend fun emit(value: TVContentPageViewModel.BackgroundState) {
        fragment.run {
            releasePlayer(isPausing = false)
            blurHashWrapper?.clear()
            when (value) {
                is TVContentPageViewModel.BackgroundState.ShowImageBackground -> {
                    binding.backgroundImage.setImageDrawable(null)
                    showBackgroundImage(imageWithMeta = value.image)
                }
                is TVContentPageViewModel.BackgroundState.ShowDefaultBackground -> {
                    binding.backgroundImage.setImageDrawable(null)
                }

                is TVContentPageViewModel.BackgroundState.ShowTrailerBackground -> {
                    binding.backgroundImage.setImageDrawable(null)
                    showBackgroundImage(imageWithMeta = value.image)
                    // Any start still queued from an earlier state is dropped, so only the latest
                    // trailer can begin.
                    with(fragment.handler) {
                        removeCallbacksAndMessages(null)

                        val url = value.trailer
                        Timber.d("showBackgroundTrailer url: $url")
                        // The trailer starts unmuted three seconds later while the image stays as
                        // a placeholder; a new state within that window cancels it through
                        // releasePlayer.
                        postDelayed(
                            {
                                getTrailerPlayer().play(url, muted = false)
                            },
                            3000L,
                        )
                    }
                }
            }
        }
    }
}
