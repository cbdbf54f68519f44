/*
 * Routes a two-argument callback to one of three actions chosen by kind: starting playback of an
 * asset id and then closing, opening a clicked clip in a content carousel, or confirming a survey
 * vote. Each branch casts target, payload and the arguments to the types it needs, so a mismatch
 * throws ClassCastException.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.tv.page.ContentPageCarousel
import se.tv4.tv4play.ui.tv.player.voting.SurveyOptionListFragment

import timber.log.Timber

// The types of target and payload depend on kind.
class PlaybackActionHandler(
    val kind: Int,
    val target: Any,
    val payload: Any,
) : (Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as FullScreenPlayerFragment
                val close = payload as () -> Unit
                val assetId = p1 as String
                Timber.d("startPlayback: $assetId")
                fragment.playerViewModel.startPlayback(assetId = assetId)
                // close runs only after startPlayback returns, so if startPlayback throws, close
                // is skipped.
                close()
            }

            1 -> {
                val carousel = target as ContentPageCarousel
                val item = payload as ContentPageItem
                // The clip list from p2 is passed along with the panel's id, so item.data must be a
                // ClipsPanel.
                carousel.onClipClicked(
                    p1 as Clip,
                    p2 as List<Clip>,
                    (item.data as ClipsPanel).id,
                )
            }

            else -> {
                val fragment = target as SurveyOptionListFragment
                val survey = payload as SurveyPoll
                // Only p2 is read here and p1 is ignored. The vote pairs the poll's id with the
                // chosen option's id.
                val option = p2 as SurveyPollOption
                fragment.viewModel.confirmVoteToSurveyOption(pollId = survey.id, optionId = option.id)
            }
        }
    }
}
