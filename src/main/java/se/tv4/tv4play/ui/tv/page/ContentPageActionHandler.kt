/*
 * Turns two-argument content page callbacks into view model calls, a context menu dialog and
 * snackbar hints. caseIndex chooses the branch, and each branch casts p1 and p2 to the types it
 * expects. Most branches act through fragment.contentPageViewModel: playback, page navigation,
 * headerStateFlow, backgrounds and actionFlow. The channel branches also share
 * infoToastersStore.tvChannelsEpgFocusToasterCount. Focusing a channel raises that counter by one
 * while it is below three, and opening the channel tableau sets it straight to three, which ends
 * the hint.
 */
package se.tv4.tv4play.ui.tv.page

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.widgets.labels.createProgramLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams
import se.tv4.tv4play.ui.common.widgets.snackbar.NordicSnackbar
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction.OpenChannelTableau
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState
import se.tv4.tv4play.ui.tv.page.headers.AssetHeaderContent

/**
 * A caseIndex that doesn't match the real argument types makes the casts throw ClassCastException
 * when invoked.
 */
class ContentPageActionHandler(
    val fragment: BaseContentPageFragment,
    val caseIndex: Int,
) : Function2<Any, Any, Unit> {
    override fun invoke(p1: Any, p2: Any) {
        when (caseIndex) {
            0 -> {
                val asset = p1 as PlayableAsset
                val panelId = p2 as String
                // Cases 0, 5 and 6 all end in startPlayback with an id and the panel id, and
                // differ only in whether p1 is an asset, an episode or a channel.
                fragment.contentPageViewModel.startPlayback(asset.id, panelId)
            }
            1 -> {
                val channel = p1 as Channel
                val hasFocus = p2 as Boolean
                // Gaining focus may show the tableau hint, while losing focus sets the background
                // to the channel banner with no trailer.
                if (hasFocus) {
                    checkTableauTVCTACounter()
                } else {
                    fragment.contentPageViewModel.updateBackground(channel.banner, null)
                }
            }
            2 -> {
                val config = p1 as ContextMenuConfig
                val panelId = p2 as String
                // The panel source passed to the menu carries the panel id, the fragment's page
                // slug and its category path.
                ContextMenuFragment.newInstance(
                    config = config,
                    panelSource = PagePanelSource(
                        panelId,
                        fragment.pageSlug,
                        "",
                        fragment.getCategoryPath(),
                        null,
                    ),
                ).takeIf { !it.isAdded }?.show(fragment.parentFragmentManager, "ContextMenuFragment")
            }
            3 -> {
                val pageId = p1 as String
                val pageType = p2 as PageType
                fragment.contentPageViewModel.openContentPage(pageId, pageType)
            }
            4 -> {
                // A sport event card's focus comes here too (ActionLambda kind 1): the header and
                // background are the event's own.
                if (p1 is SportEvent) {
                    // For a sport event, the sport name fills the genres slot, and the background
                    // is always main16x9 without a trailer, whatever the ratio.
                    fragment.contentPageViewModel.headerStateFlow.value = HeaderState.ShowAsset(
                        assetHeaderContent = AssetHeaderContent(
                            title = p1.title,
                            description = p1.synopsis.text,
                            genres = p1.sport ?: "",
                            labelParams = createSportEventLabelParams(p1) { DateTimeUtils.gmtCalendar() },
                            brandedLogo = p1.images.logo?.url,
                        ),
                        ratio = p2 as MediaPanelCardDisplayRatio,
                    )
                    fragment.contentPageViewModel.updateBackground(p1.images.main16x9, null)
                    // Returning here keeps the program branch below from casting a SportEvent to
                    // ProgramAsset, which would throw.
                    return
                }
                val asset = p1 as ProgramAsset
                val ratio = p2 as MediaPanelCardDisplayRatio
                // Genres are joined with a comma and a space, so a list of Drama and Crime becomes
                // "Drama, Crime".
                fragment.contentPageViewModel.headerStateFlow.value = HeaderState.ShowAsset(
                    assetHeaderContent = AssetHeaderContent(
                        title = asset.title,
                        description = asset.synopsis.text,
                        genres = asset.genres.joinToString(", "),
                        labelParams = createProgramLabelParams(asset),
                        brandedLogo = asset.images.logo?.url,
                    ),
                    ratio = ratio,
                )

                // Only landscape cards get the asset's background and trailer. Any other ratio
                // clears both, so a background left by an earlier card doesn't stay.
                if (ratio == MediaPanelCardDisplayRatio.LANDSCAPE) {
                    fragment.contentPageViewModel.updateBackground(asset.images.main16x9, asset.trailer)
                } else {
                    fragment.contentPageViewModel.updateBackground(null, null)
                }
            }
            5 -> {
                val episode = p1 as Episode
                val panelId = p2 as String
                fragment.contentPageViewModel.startPlayback(episode.id, panelId)
            }
            6 -> {
                val channel = p1 as Channel
                val panelId = p2 as String
                // Playback is skipped only when getUser() is non-empty and the channel lacks
                // access. With no user, playback always starts.
                if (fragment.userStore.getUser().isNotEmpty() && !channel.hasAccess) return
                fragment.contentPageViewModel.startPlayback(channel.id, panelId)
            }
            else -> {
                val channel = p1 as Channel
                val panelId = p2 as String
                fragment.contentPageViewModel.actionFlow.tryEmit(OpenChannelTableau(channel.id))
                // Setting the counter to three means checkTableauTVCTACounter shows no further
                // hint once the tableau has been opened.
                fragment.infoToastersStore.tvChannelsEpgFocusToasterCount = 3
            }
        }
    }

    /**
     * For example, starting from 0, the first three channel focus events each show the hint and
     * raise the count, and the fourth finds 3 and shows nothing.
     */
    private fun checkTableauTVCTACounter() {
        // The tableau hint is shown at most three times
        val counter = fragment.infoToastersStore.tvChannelsEpgFocusToasterCount
        if (counter < 3) {
            NordicSnackbar(fragment.binding.root)
                .showSnackbar(
                    title = fragment.getString(R.string.channels__tableau_tv_cta),
                    icon = R.drawable.ic_remote_center,
                )

            // The count rises only when a snackbar was actually shown, so focus events at or above
            // three leave it unchanged.
            fragment.infoToastersStore.tvChannelsEpgFocusToasterCount =
                fragment.infoToastersStore.tvChannelsEpgFocusToasterCount.plus(other = 1)
        }
    }
}
