/*
 * Wraps one of ten click behaviours as a single no-argument function value, so a view can hold a
 * plain () -> Unit while the behaviour and its three captured arguments are chosen when the click
 * fires. The integer kind selects the branch, and each branch casts first, second and third to the
 * types it expects. If the kind and the arguments do not match, the cast fails when the click
 * runs, not when the object is built. The branches do one of four things: pass a search item click
 * to a supplied callback; open a program or clip context menu; track a click and launch a CDP
 * screen; or ask a page view model to open a CDP or start playback.
 */
package se.tv4.tv4play.ui.mobile.search.clips

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.tv.allprograms.AllProgramsFragment
import se.tv4.tv4play.ui.tv.cdp.CdpClipsActivity
import se.tv4.tv4play.ui.tv.cdp.CdpSimilarTitlesActivity
import se.tv4.tv4play.ui.tv.clips.ClipsFragment
import se.tv4.tv4play.ui.tv.contextmenu.clipContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.movieContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.seriesContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel
import se.tv4.tv4play.ui.tv.page.headers.SingleModulePanelHeaderFragment
import se.tv4.tv4play.ui.tv.page.headers.ThemeModulePanelHeaderFragment

/**
 * Click callbacks shared by several screens; [actionKind] selects which one runs
 * and how [first], [second] and [third] are interpreted.
 */
class ClickActionLambda(
    private val actionKind: Int,
    private val first: Any,
    private val second: Any,
    private val third: Any?,
) : () -> Unit {
    /**
     * Kinds 0 to 8 have their own branches. Any other value, including a negative one, falls to
     * the last branch, which expects a ThemeModulePanelHeaderFragment, a PlayableAsset and a
     * String panel id.
     */
    override fun invoke() {
        when (actionKind) {
            0 -> {
                // Erasure means this cast only checks that first is some two-argument function. A
                // lambda with the wrong parameter types only fails when onClick is called with the
                // item and event.
                val onClick = first as (SearchItem.SearchClipItem, ClickEvent) -> Unit
                val item = second as SearchItem.SearchClipItem
                // third is declared nullable, but these search branches require it, and a null
                // fails the cast to the non-null ClickEvent.
                val clickEvent = third as ClickEvent
                onClick(item, clickEvent)
            }
            1 -> {
                val onClick = first as (SearchItem.SearchProgramItem, ClickEvent) -> Unit
                val item = second as SearchItem.SearchProgramItem
                val clickEvent = third as ClickEvent
                onClick(item, clickEvent)
            }
            2 -> {
                val onClick = first as (SearchItem.SearchSportEventItem, ClickEvent) -> Unit
                val item = second as SearchItem.SearchSportEventItem
                val clickEvent = third as ClickEvent
                onClick(item, clickEvent)
            }
            3 -> {
                val fragment = first as AllProgramsFragment
                val panel = second as ProgramGridPanel
                val program = third as ProgramAsset
                // Only the panel id comes from the click here. The remaining text fields are left
                // blank, and the last argument is null.
                val pagePanelSource = PagePanelSource(panel.id, "", "", "", null)
                // Only Series and Movie have a menu config. Any other ProgramAsset yields null,
                // and the click then does nothing.
                val config =
                    when (program) {
                        is Series -> seriesContextMenuConfig(program)
                        is Movie -> movieContextMenuConfig(program)
                        else -> null
                    }
                if (config != null) {
                    val menu =
                        ContextMenuFragment.newInstance(
                            config = config,
                            panelSource = pagePanelSource,
                        )
                    if (!menu.isAdded) {
                        // Shown through the fragment's child fragment manager, so the menu belongs
                        // to AllProgramsFragment. Every menu branch uses this same tag string.
                        menu.show(fragment.childFragmentManager, "ContextMenuFragment")
                    }
                }
            }
            4 -> {
                val clip = first as Clip
                val clipsPanel = second as ClipsPanel
                val activity = third as CdpClipsActivity
                // Unlike the ClipsFragment branch, the activity's pageName goes into the source.
                val contextMenuFragment =
                    ContextMenuFragment.newInstance(
                        config = clipContextMenuConfig(clip),
                        panelSource = PagePanelSource(clipsPanel.id, "", "", activity.pageName, null),
                    )
                if (!contextMenuFragment.isAdded) {
                    // The host here is an activity, so its supportFragmentManager is used instead
                    // of a child fragment manager.
                    contextMenuFragment.show(activity.supportFragmentManager, "ContextMenuFragment")
                }
            }
            5 -> {
                val activity = first as CdpSimilarTitlesActivity
                val trackingData = second as AssetMetaData
                val similarProgramAsset = third as ProgramAsset
                // The click is tracked from the asset metadata before CdpLauncher starts the
                // screen for the similar title's id.
                activity.trackingManager.value.trackEvent(trackingData.toClickEvent())
                CdpLauncher.launch(
                    context = activity,
                    programAssetId = similarProgramAsset.id,
                )
            }
            6 -> {
                val clip = first as Clip
                val clipsPanel = second as ClipsPanel
                val fragment = third as ClipsFragment
                val contextMenuFragment =
                    ContextMenuFragment.newInstance(
                        config = clipContextMenuConfig(clip),
                        panelSource = PagePanelSource(clipsPanel.id, "", "", fragment.pageName.orEmpty(), null),
                    )
                if (!contextMenuFragment.isAdded) {
                    contextMenuFragment.show(fragment.childFragmentManager, "ContextMenuFragment")
                }
            }
            7 -> {
                val fragment = first as SingleModulePanelHeaderFragment
                val programAssetId = second as String
                // The metadata is optional. Opening the CDP happens every time, while the click
                // event is built and tracked only when metadata is present.
                val assetMetaData = third as AssetMetaData?
                fragment.pageViewModel.actionFlow.tryEmit(TVContentPageViewModel.ContentPageAction.OpenCDP(programAssetId))
                // The result of tryEmit is ignored, so tracking runs whether or not the action was
                // accepted.
                assetMetaData?.let { data ->
                    val event = data.toClickEvent()
                    fragment.trackingManager.trackEvent(event)
                }
            }
            8 -> {
                val fragment = first as ThemeModulePanelHeaderFragment
                val programAsset = second as ProgramAsset
                // Unlike kind 7, this branch receives a ready-made ClickEvent rather than building
                // one from metadata. A null event skips tracking but still opens the CDP.
                val clickEvent = third as ClickEvent?
                fragment.pageViewModel.actionFlow.tryEmit(TVContentPageViewModel.ContentPageAction.OpenCDP(programAsset.id))
                clickEvent?.let { event ->
                    fragment.trackingManager.trackEvent(event)
                }
            }
            else -> {
                val fragment = first as ThemeModulePanelHeaderFragment
                val playableAsset = second as PlayableAsset
                val panelId = third as String
                // The panel id passes straight through to startPlayback together with the asset
                // id. No tracking call is made in this branch.
                fragment.pageViewModel.startPlayback(playableAsset.id, panelId)
            }
        }
    }
}
