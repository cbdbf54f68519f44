/*
 * Runs one of several callbacks chosen by kind, reading the four captured values as different
 * types in each branch. Kind 0 reselects a tab. Kinds 1, 2 and 4 track an end-screen event and
 * open recommended titles, as does any other kind. Kind 3 passes header focus handling on to
 * TvFallbackActivity. Every branch casts the captured values, so a kind paired with the wrong
 * values throws ClassCastException when invoked.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import androidx.tv.foundation.lazy.list.TvLazyListState
import kotlinx.coroutines.CoroutineScope
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenProgramAssetsRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.events.EndScreenEvent
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import se.tv4.tv4play.ui.mobile.player.FullScreenPlayerFragment
import se.tv4.tv4play.ui.tv.fallback.TvFallbackActivity
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity

// Shared callback; kind selects the action and how the captured values are interpreted.
class CdpActionHandler(
    private val kind: Int,
    private val target: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : (Any?) -> Any? {

    /**
     * Casts to function types are unchecked because generic types are erased, so a callback with
     * the wrong parameter type only fails once it is called.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val holder = target as TabsViewHolder
                val tabsItem = first as CdpPageItem.TabsItem
                val recyclerView = second as RecyclerView
                val onSelectCallback = third as (CdpPageTab) -> Unit
                val tab = arg as CdpPageTab
                // The holder gets a new TabsItem with the same tabs and the chosen tab selected,
                // before the scroll and before the outside callback runs.
                holder.updateTabs(
                    CdpPageItem.TabsItem(
                        tabs = tabsItem.tabs,
                        selectedTab = tab,
                    )
                )

                // The position comes from the tab list captured at creation, so selecting the
                // third tab scrolls to position 2.
                val index = tabsItem.tabs.indexOf(tab)
                recyclerView.scrollToPosition(index)
                onSelectCallback.invoke(tab)
                return Unit
            }

            // Kinds 1 and 2 differ only in the recommendation type, and both read
            // recommendedTitles from it.
            1 -> {
                val fragment = target as FullScreenPlayerFragment
                val currentAssetId = first as String?
                val asset = second as PlayableAsset?
                val recommendation = third as EndScreenProgramAssetsRecommendation
                val manager = fragment.trackingManager
                // The event carries the current asset id, a localized string from the host, a null
                // third field and the chosen asset id, which is null when no asset was captured.
                val event = EndScreenEvent.EndScreenOpenSimilarTitlesEvent(
                    currentAssetId,
                    fragment.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                    null,
                    asset?.id,
                )
                // In every end-screen branch the event is tracked before the navigation call.
                manager.trackEvent(event)
                // The arguments run current id, asset id, title, then titles; the TV branches use
                // a different order.
                fragment.navigateToRecommendedTitles(currentAssetId, asset?.id, asset?.title, recommendation.recommendedTitles)
                return Unit
            }

            2 -> {
                val fragment = target as FullScreenPlayerFragment
                val currentAssetId = first as String?
                val asset = second as PlayableAsset?
                val recommendation = third as EndScreenUpcomingEpisodeRecommendation
                val manager = fragment.trackingManager
                val event = EndScreenEvent.EndScreenOpenSimilarTitlesEvent(
                    currentAssetId,
                    fragment.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                    null,
                    asset?.id,
                )
                manager.trackEvent(event)
                fragment.navigateToRecommendedTitles(currentAssetId, asset?.id, asset?.title, recommendation.recommendedTitles)
                return Unit
            }

            // Only this branch returns the delegate's result instead of Unit, and arg must be the
            // FocusState from the focus event.
            3 -> {
                return TvFallbackActivity.onFallbackHeaderFocus(
                    target as CoroutineScope,
                    first as TvFallbackActivity,
                    second as TvLazyListState,
                    third as MutableState<Color>,
                    arg as FocusState,
                )
            }

            4 -> {
                val activity = target as TvPlayerActivity
                val currentAssetId = first as String?
                val asset = second as PlayableAsset?
                val recommendation = third as EndScreenProgramAssetsRecommendation
                val manager = activity.trackingManager
                val event = EndScreenEvent.EndScreenOpenSimilarTitlesEvent(
                    currentAssetId,
                    activity.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                    null,
                    asset?.id,
                )
                manager.trackEvent(event)
                // The TV activity takes the asset id and title before the current id, and only
                // ProgramAsset entries, so three recommendations with one non-program entry pass
                // two.
                activity.openRecommendedTitles(asset?.id, asset?.title, currentAssetId, recommendation.recommendedTitles.filterIsInstance<ProgramAsset>())
                return Unit
            }

            else -> {
                // Any kind other than 0 to 4 is handled as the TV upcoming-episode case.
                val activity = target as TvPlayerActivity
                val currentAssetId = first as String?
                val asset = second as PlayableAsset?
                val recommendation = third as EndScreenUpcomingEpisodeRecommendation
                val manager = activity.trackingManager
                val event = EndScreenEvent.EndScreenOpenSimilarTitlesEvent(
                    currentAssetId,
                    activity.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                    null,
                    asset?.id,
                )
                manager.trackEvent(event)
                activity.openRecommendedTitles(asset?.id, asset?.title, currentAssetId, recommendation.recommendedTitles.filterIsInstance<ProgramAsset>())
                return Unit
            }
        }
    }
}
