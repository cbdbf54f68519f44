/*
 * Handles one of three kinds of update on the fragment, chosen by type at construction. Type 0
 * takes a NextClipContent and refreshes the blurred background and the clip list. Type 1 takes the
 * remaining seconds for the countdown label. Any other type takes a CountDownState. On FINISHED it
 * plays the next clip, wrapping to the first, and on ABORTED it fades the label out. The state is
 * cast to the mode's type, so each instance must get only its own kind of value.
 */
package se.tv4.tv4play.ui.mobile.player.endscreen

import fi.welnevik.R
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.view.fadeOut

class NextClipContentObserver(
    private val fragment: ClipPlayerNextContentFragment,
    private val type: Int,
) : (Any?) -> Unit {

    override fun invoke(state: Any?) {
        when (type) {
            0 -> {
                val (currentIndex, order) = state as NextClipContent
                with(fragment) {
                    val binding = binding!!
                    // currentIndex must be a valid index into order.
                    val currentClip = order[currentIndex]

                    val backgroundImage = binding.backgroundImage
                    val image = currentClip.image16x9
                    // The image loader needs the view size, so wait for the view to be measured first
                    if (backgroundImage.measuredWidth > 0 && backgroundImage.measuredHeight > 0) {
                        ImageRender.decodeBlurHash(
                            backgroundImage.context,
                            backgroundImage,
                            image?.url,
                            ImageRender.BlurHashSpecs(image?.blurHash, 4)
                        )
                    } else {
                        backgroundImage.viewTreeObserver
                            .addOnPreDrawListener(WaitForPreDrawListener(backgroundImage, backgroundImage, image))
                    }

                    clipListAdapter.submitList(order)
                    val clipList = binding.nextClipList
                    // Scroll to and focus the next clip, wrapping around to the first after the last one
                    val isLastIndex = currentIndex == order.lastIndex
                    // With three clips, index 0 scrolls to 1 and index 2 wraps to 0.
                    clipList.scrollToPosition(if (isLastIndex) 0 else currentIndex + 1)
                    // The holder is null when that row is not laid out yet, and then focus is not
                    // moved.
                    clipList.findViewHolderForAdapterPosition(if (isLastIndex) 0 else currentIndex + 1)
                        ?.itemView
                        ?.requestFocus()
                }
            }

            1 -> {
                // Wrapped in an array so the count can be spread as the single format argument.
                val count = arrayOf(state as Int)
                with(fragment) {
                    val binding = binding!!
                    binding.nextClipCountDownText.text = getString(R.string.labels__next_clip_starts_in, *count)
                }
            }

            else -> {
                val countdownState = state as CountDownViewModel.CountDownState?
                with(fragment) {
                    when (countdownState) {
                        CountDownViewModel.CountDownState.FINISHED -> {
                            val content = nextClipViewModel.nextClipContent.value
                            // Same wrap as above. If no content has been posted, both sides are
                            // null and compare equal, giving 0, but order is then null too, so
                            // nothing plays.
                            val nextIndex = if (content?.currentIndex == content?.order?.lastIndex) {
                                0
                            } else {
                                content?.currentIndex?.plus(1)
                            }
                            val nextClip = content?.order?.get(nextIndex ?: 0)
                            if (nextClip != null) {
                                playClip(nextClip, true)
                            }
                        }

                        CountDownViewModel.CountDownState.ABORTED -> {
                            val countDownView = binding!!.nextClipCountDownText
                            countDownView.fadeOut()
                        }
                        else -> Unit
                    }
                }
            }
        }
    }
}
