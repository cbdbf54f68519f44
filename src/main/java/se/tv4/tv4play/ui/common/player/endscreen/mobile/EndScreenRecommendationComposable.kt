/*
 * Holds a title and up to three untyped values and, when invoked as a composable, uses switchIndex
 * to pick one of six end-screen or player composables. Each stored value is cast to the type that
 * branch expects. The secondary constructor fixes switchIndex at 3, so objects built from a
 * ClipPlayerFragment, a Player and a callback always take the clip-player branch. Every branch
 * needs the stored values to match its casts, or a ClassCastException is thrown during
 * composition.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.player.Player
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenProgramAssetsRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.ui.mobile.player.FullScreenPlayerFragment
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerFragment
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity

class EndScreenRecommendationComposable(
    val receiver: Any,
    val title: String?,
    val argument: Any?,
    val extraArgument: Any,
    val changedFlags: Int,
    val switchIndex: Int,
) : @Composable () -> Unit {

    /**
     * The parameter order differs from the primary constructor (argument comes before title), and
     * the delegating call puts them back into the primary order.
     */
    constructor(
        receiver: ClipPlayerFragment,
        argument: Player,
        title: String?,
        extraArgument: () -> Unit,
        changedFlags: Int,
    ) : this(receiver, title, argument, extraArgument, changedFlags, 3)

    @Composable
    override fun invoke() {
        // Index map: 0 is the image card with a Modifier receiver, 1 and 2 are the
        // FullScreenPlayerFragment screens, 3 is the clip player and 4 is the TV recommendations.
        // Any other value, such as 5 or -1, falls through to the TV end credits.
        when (switchIndex) {
            0 -> {
                // extraArgument has a non-null type, so this needs a real String, while argument
                // may be null.
                val description = extraArgument as String
                UpcomingEpisodeImageCard(
                    receiver as Modifier,
                    title,
                    argument as String?,
                    description,
                )
            }

            1 -> {
                (receiver as FullScreenPlayerFragment).ShowAutoplayRecommendations(
                    title,
                    argument as PlayableAsset?,
                    extraArgument as EndScreenProgramAssetsRecommendation,
                )
            }

            2 -> {
                (receiver as FullScreenPlayerFragment).ShowAutoplayUpcomingEpisode(
                    title,
                    argument as PlayableAsset?,
                    extraArgument as EndScreenUpcomingEpisodeRecommendation,
                )
            }

            3 -> {
                (receiver as ClipPlayerFragment).Player(
                    argument as Player,
                    title,
                    extraArgument as () -> Unit,
                )
            }

            4 -> {
                (receiver as TvPlayerActivity).ShowAutoplayRecommendations(
                    title,
                    argument as PlayableAsset?,
                    extraArgument as EndScreenProgramAssetsRecommendation,
                )
            }

            else -> {
                (receiver as TvPlayerActivity).ShowEndCredits(
                    title,
                    argument as PlayableAsset?,
                    extraArgument as EndScreenUpcomingEpisodeRecommendation,
                )
            }
        }
    }
}
