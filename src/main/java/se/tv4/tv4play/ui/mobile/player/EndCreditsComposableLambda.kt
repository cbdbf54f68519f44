/*
 * Holds a player screen and up to four untyped arguments as one composable function object, and on
 * each invocation casts them back and calls one of the end screen composables. The receiver is a
 * FullScreenPlayerFragment for cases 0 to 2 and a TvPlayerActivity for the rest. caseIndex and the
 * argument types must agree when the object is built, because every cast runs only during
 * composition. A mismatch fails there, not at construction.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity

/**
 * Recomposition callback for the end screen composables; [caseIndex] selects
 * which composable is invoked again, [changed] holds the original change flags.
 */
class EndCreditsComposableLambda(
    val receiver: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val fourthArg: Any?,
    val changed: Int,
    val caseIndex: Int,

) : @Composable () -> Unit {

    /**
     * Takes its parameters in a different order and forwards them to the primary constructor in
     * slot order. The typed slots fit cases 1 and 3 only: asset in the third slot, recommendation
     * in the second, end credits state in the fourth. Cases 0, 2 and 4 need the primary
     * constructor, because they expect a Player or a String in the second slot.
     */
    constructor(
        receiver: Any?,
        firstArg: String?,
        thirdArg: PlayableAsset?,
        secondArg: EndScreenEpisodeRecommendation,
        fourthArg: EndCreditsState,
        changed: Int,
        caseIndex: Int,
    ) : this(receiver, firstArg, secondArg, thirdArg, fourthArg, changed, caseIndex)


    @Composable
    override fun invoke() {
        // Nullable casts such as String? accept null, but non-null casts such as Modifier, Player
        // or EndCreditsState fail on null. Any caseIndex other than 0 to 3, negative values
        // included, takes the else branch.
        when (caseIndex) {
            0 ->
                (receiver as FullScreenPlayerFragment).showEndScreen(
                    (firstArg  as Modifier),
                    (secondArg  as Player),
                    (thirdArg  as PlayableAsset?),
                    (fourthArg  as EndScreenRecommendation?),
                )

            // The arguments are read out of slot order here. The asset comes from thirdArg and the
            // recommendation from secondArg, the reverse of cases 2 and 4.
            1 ->
                (receiver as FullScreenPlayerFragment).ShowAutoplayNextEpisode(
                    (firstArg as String?),
                    (thirdArg  as PlayableAsset?),
                    (secondArg as EndScreenEpisodeRecommendation),
                    (fourthArg  as EndCreditsState),
                )

            // Here secondArg is a second nullable String and thirdArg carries the episode
            // recommendation.
            2 ->
                (receiver as FullScreenPlayerFragment).ShowAutoPlaySameProgramNextEpisode(
                    (firstArg as String?),
                    (secondArg as String?),
                    (thirdArg as EndScreenEpisodeRecommendation),
                    (fourthArg as EndCreditsState),
                )

            3 ->
                (receiver as TvPlayerActivity).ShowAutoplayNextEpisode(
                    (firstArg as String?),
                    (thirdArg as PlayableAsset?),
                    (secondArg as EndScreenEpisodeRecommendation),
                    (fourthArg as EndCreditsState),
                )

            else ->{
                (receiver as TvPlayerActivity).ShowAutoPlaySameProgramNextEpisode(
                    (firstArg as String?),
                    (secondArg as String?),
                    (thirdArg as EndScreenEpisodeRecommendation),
                    (fourthArg as EndCreditsState),
                )
            }
        }
    }

}
