/*
 * Handles three player actions chosen by kind. Kinds 0 and 1 fill a custom-content state with a
 * composable panel: the open-channels content aligned at the top, or the open-episodes content
 * with the video above it. Each panel is given the hide callback so it can close itself. Kind 2
 * restarts playback when no playable content exists yet, and otherwise increments a Compose retry
 * counter.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

import se.tv4.nordicplayer.ui.CustomContent
import se.tv4.nordicplayer.ui.CustomContentVideoAlignment
import se.tv4.tv4play.ui.common.player.model.ContentState

// Kinds 0 and 1 take a close callback and the custom content state, kind 2 a content state and the retry counter.
class PlayerRetryAction(
    val fragment: FullScreenPlayerFragment,
    val argument: Any?,
    val state: MutableState<*>,
    val kind: Int,
) : () -> Unit {

    /**
     * Secondary constructor for kind 2: it stores the content state as argument and the counter as
     * state, matching the casts in the else branch.
     */
    constructor(
        contentState: ContentState.Playable?,
        fragment: FullScreenPlayerFragment,
        retryCounter: MutableIntState,
    ) : this(fragment, contentState, retryCounter, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // A kind whose stored argument and state do not match the types cast below throws
        // ClassCastException.
        when (kind) {
            0 -> {
                val hideCustomContent = argument as () -> Unit
                val customContent = state as MutableState<CustomContent?>
                customContent.value =
                    CustomContent(
                        content = composableLambdaInstance(
                            -1204647896,
                            true,
                            OpenChannelsContent(
                                fragment = fragment,
                                hideCustomContent = hideCustomContent,
                            ),
                        ),
                        videoAlignment = CustomContentVideoAlignment.TOP,
                    )
            }

            1 -> {
                val hideCustomContent = argument as () -> Unit
                val customContent = state as MutableState<CustomContent?>
                customContent.value =
                    CustomContent(
                        content = composableLambdaInstance(
                            -1640967392,
                            true,
                            OpenEpisodesContent(
                                fragment = fragment,
                                hideCustomContent = hideCustomContent,
                            ),
                        ),
                        videoAlignment = CustomContentVideoAlignment.ABOVE_CUSTOM_CONTENT,
                    )
            }

            else -> {
                val contentState = argument as ContentState.Playable?
                val retryCounter = state as MutableIntState
                // With nothing playable, the view model's last videoAssetId, startFromBeginning
                // and autoPlayType are reused. If videoAssetId is null, nothing happens and the
                // counter is left unchanged.
                if (contentState == null) {
                    // no playable content yet - start playback again
                    with(fragment.playerViewModel) {
                        videoAssetId?.let {
                            startPlayback(assetId = it, startFromBeginning = startFromBeginning, autoPlayType = autoPlayType)
                        }
                    }
                } else {
                    // playable content exists - bump the retry counter
                    retryCounter.intValue = retryCounter.intValue + 1
                }
            }
        }
    }
}

// Stands for the compiler's wrapper of a composable lambda: the content is used as it is.
@Suppress("UNUSED_PARAMETER")
private fun composableLambdaInstance(
    key: Int,
    tracked: Boolean,
    block: @Composable () -> Unit,
): @Composable () -> Unit = block
