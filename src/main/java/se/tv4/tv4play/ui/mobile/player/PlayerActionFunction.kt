/*
 * Bundles several unrelated click and tracking actions behind one no-argument function type,
 * selected by caseIndex. The receiver and the three argument slots are stored untyped and cast
 * back inside the branch that runs, so each case defines its own slot layout. The secondary
 * constructors fix that layout, and for cases 3 and 4 also the caseIndex, so callers cannot pair
 * the wrong slots with a case. Cases 0 and 5 only record a tracking event. The other cases track a
 * click where metadata exists and then start playback, open a page or delegate to a search
 * fragment.
 */
package se.tv4.tv4play.ui.mobile.player

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.EndScreenEvent
import se.tv4.tv4play.ui.tv.cdp.CdpClipsActivity
import se.tv4.tv4play.ui.tv.clips.ClipsFragment
import se.tv4.tv4play.ui.tv.page.headers.SingleModulePanelHeaderFragment
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity
import se.tv4.tv4play.ui.tv.search.SearchFragment

/**
 * Shared no-argument action; [caseIndex] selects which captured action body runs.
 */
class PlayerActionFunction(
    val caseIndex: Int,
    val receiver: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?

) : () -> Unit{
    /**
     * Reorders named parameters into the primary slot layout: the recommendation goes to thirdArg
     * and the page name to secondArg. This fits cases 0 and 5, and the caller still passes
     * caseIndex.
     */
    constructor(
        receiver: Any?,
        firstArg: String?,
        thirdArg: EndScreenEpisodeRecommendation,
        secondArg: String?,
        caseIndex: Int,
    ) : this(caseIndex, receiver, firstArg, secondArg, thirdArg)

    /**
     * Pins caseIndex to 3. Asset ID and panel ID fill the first two slots and the fragment fills
     * the third.
     */
    constructor(
        receiver: AssetMetaData?,
        thirdArg: SingleModulePanelHeaderFragment,
        firstArg: String,
        secondArg: String,
    ) : this( 3, receiver, firstArg, secondArg, thirdArg)

    /**
     * Pins caseIndex to 4. The fragment sits in secondArg and the page type in thirdArg, unlike
     * the constructor above.
     */
    constructor(
        receiver: PanelMetaData?,
        secondArg: SingleModulePanelHeaderFragment,
        firstArg: String,
        thirdArg: PageType,
    ) : this( 4, receiver, firstArg, secondArg, thirdArg)


    override fun invoke() {
        // Casts happen only at click time, so a slot that does not match its case fails then. Any
        // caseIndex outside 0 to 6 runs the final clip branch.
        when (caseIndex) {
            0 -> {
                val fragment = receiver as FullScreenPlayerFragment
                val sourceAssetId = firstArg as String?
                val recommendation = thirdArg as EndScreenEpisodeRecommendation
                val pageName = secondArg as String?
                val manager = fragment.trackingManager
                // The event uses the localized next-episode countdown text together with the
                // recommended episode's ID. This branch only tracks and does not navigate.
                manager.trackEvent(
                    EndScreenEvent.EndScreenWatchCreditsEvent(
                        sourceAssetId,
                        fragment.getString(R.string.player_endscreen__credits__next_episode_countdown),
                        recommendation.episode.id,
                        pageName,
                    ),
                )
            }
            1 -> {
                val panelMetaData = receiver as PanelMetaData
                val clip = firstArg as Clip
                val activity = secondArg as CdpClipsActivity
                val clipsPanel = thirdArg as ClipsPanel
                // The click event is tracked for every clip, including clips without access. Only
                // the launch below is gated.
                val assetMetaData = AssetMetaData(panelMetaData, clip.id)
                activity.trackingManager.value.trackEvent(assetMetaData.toClickEvent())
                val clips = clipsPanel.content.items
                // Only playable clips open the player
                if (clip.video.hasAccess) {
                    // Passes every item in the clips panel as side panel data, and passes the
                    // activity's result launcher so the player's result returns to it.
                    activity.playerLauncher.value.launch(
                        activity,
                        clip.id,
                        launcher = activity.playerResultLauncher,
                        sidePanelData = clips,
                        trackingPageName = activity.pageName,
                    )
                }
            }
            2 -> {
                val panelMetaData = receiver as PanelMetaData
                val clip = firstArg as Clip
                val fragment = secondArg as ClipsFragment
                val clipsPanel = thirdArg as ClipsPanel
                val assetMetaData = AssetMetaData(panelMetaData, clip.id)
                fragment.trackingManager.trackEvent(assetMetaData.toClickEvent())
                val clips = clipsPanel.content.items
                // Unlike case 1, no result launcher is passed. requireContext throws if the
                // fragment is no longer attached, and a null page name falls back to an empty
                // string.
                if (clip.video.hasAccess) {
                    val launcher = fragment.playerLauncher
                    val context = fragment.requireContext()
                    launcher.launch(
                        context,
                        clip.id,
                        sidePanelData = clips,
                        trackingPageName = fragment.pageName ?: "",
                    )
                }
            }
            3 -> {
                val assetMetaData = receiver as AssetMetaData?
                val fragment = thirdArg as SingleModulePanelHeaderFragment
                val assetId = firstArg as String
                val panelId = secondArg as String
                // Null asset metadata only skips tracking. Playback of the asset in the given
                // panel starts either way.
                if (assetMetaData != null) {
                    fragment.trackingManager.trackEvent(assetMetaData.toClickEvent())
                }
                fragment.pageViewModel.startPlayback(assetId, panelId)
            }

            4 -> {
                val panelMetaData = receiver as PanelMetaData?
                val fragment = secondArg as SingleModulePanelHeaderFragment
                val pageId = firstArg as String
                val pageType = thirdArg as PageType
                // As in case 3, missing panel metadata skips the click event, but the content page
                // still opens.
                if (panelMetaData != null) {
                    fragment.trackingManager.trackEvent(panelMetaData.toClickEvent())
                }
                fragment.pageViewModel.openContentPage(pageId, pageType)
            }

            // Same tracking as case 0, but the receiver is the TV player activity and the string
            // comes from its resources.
            5 -> {
                val activity = receiver as TvPlayerActivity
                val sourceAssetId = firstArg as String?
                val recommendation = thirdArg as EndScreenEpisodeRecommendation
                val pageName = secondArg as String?
                val manager = activity.trackingManager
                manager.trackEvent(
                    EndScreenEvent.EndScreenWatchCreditsEvent(
                        sourceAssetId,
                        activity.getString(R.string.player_endscreen__credits__next_episode_countdown),
                        recommendation.episode.id,
                        pageName,
                    ),
                )
            }
            // Cases 6 and the final branch both delegate to onAssetClick with the same list and
            // metadata. This branch passes a program, and the final one passes a clip.
            6 -> {
                val fragment = receiver as SearchFragment
                val items = firstArg as List<Asset>
                val program = secondArg as ProgramAsset
                val panelMetaData = thirdArg as PanelMetaData
                fragment.onAssetClick(items, program, panelMetaData)
            }
            else -> {
                val fragment = receiver as SearchFragment
                val items = firstArg as List<Asset>
                val clip = secondArg as Clip
                val panelMetaData = thirdArg as PanelMetaData
                fragment.onAssetClick(items, clip, panelMetaData)
            }
        }
    }

}
