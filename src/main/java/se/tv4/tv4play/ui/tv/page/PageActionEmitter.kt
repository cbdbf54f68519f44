/*
 * Carries out one-off page actions on the fragment. It opens the detail page, the channel tableau,
 * URLs or another content page, or it starts the player. Each action becomes one call, made from
 * whatever coroutine collects the actions flow.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.Intent
import kotlinx.coroutines.flow.FlowCollector
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.page.ContentPageUrlLauncher
import se.tv4.tv4play.ui.tv.channels.TvChannelTableauActivity
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel.PageEvent
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction.OpenCDP
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction.OpenChannelTableau
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction.OpenContentPage
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction.OpenURL
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction.StartClipPlayback
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction.StartPlayback

class PageActionEmitter(
    private val fragment: BaseContentPageFragment
) : FlowCollector<ContentPageAction> {
    override suspend fun emit(value: ContentPageAction) {
        // StartPlayback passes an empty clip list, while StartClipPlayback passes the clip id
        // together with the current clip list.
        when (value) {
            is OpenCDP -> CdpLauncher.launch(fragment.requireContext(), value.programAssetId)
            is OpenChannelTableau -> {
                val intent = Intent(fragment.context, TvChannelTableauActivity::class.java).apply {
                    // The channel reaches the tableau activity only through this "channel_id"
                    // extra.
                    putExtra("channel_id", value.channelId)
                }
                fragment.context?.startActivity(intent)
            }

            is StartPlayback -> fragment.launchPlayer(value.assetId, emptyList())
            is StartClipPlayback -> fragment.launchPlayer(value.clip.id, value.currentClipList)
            is OpenURL -> {
                // The app URL comes first. The web URL goes to openUrlOther only when appUrl is
                // null, or when the openUrl call gives null. If both URLs are null, nothing
                // happens.
                value.appUrl?.let {
                    fragment.urlLauncher.openUrl(fragment.requireContext(), it)
                } ?: value.webUrl?.let {
                    fragment.urlLauncher.openUrlOther(fragment.requireContext(), it)
                }
            }

            is OpenContentPage -> {
                // Content page navigation goes to the hub view model instead of starting an
                // activity, so the hub decides which page to show.
                fragment.hubViewModel.selectPage(
                    PageEvent.SelectPageEvent(value.pageId, value.pageType)
                )
            }
        }
    }
}
