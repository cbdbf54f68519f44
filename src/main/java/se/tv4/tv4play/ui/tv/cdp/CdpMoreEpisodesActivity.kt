/*
 * Shows a series' seasons beside the chosen season's episodes and turns list events into loads,
 * playback or upsell. onCreate reads the launch values, hands the seasons to
 * CdpMoreEpisodesViewModel, builds the seasons column and wires the episode list's callbacks to
 * CdpMoreEpisodesActions and CdpMoreEpisodesEventHandler objects. From then on, the view model's
 * state LiveData drives the screen through the state handler. The seasons must reach
 * viewModel.seasons before loadSeason runs, because loadSeason can find a season only in that
 * list. showSeason, hideLoading and openEpisode change what is shown, but onCreate itself calls
 * none of them.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.cdp.sidecontent.SideContentItem
import se.tv4.tv4play.ui.tv.dialogs.UpsellDialogFragment
import se.tv4.tv4play.ui.tv.lists.episode.model.TV4EpisodeListItem
import se.tv4.tv4playtab.databinding.ActivityTvCdpMoreEpisodesBinding

/**
 * All episodes of a series, season by season: the seasons on the left, the selected season's
 * episodes on the right. Started by the program page with ARG_SERIES_ID, ARG_TITLE, ARG_SEASONS,
 * ARG_UPCOMING_EPISODE and ARG_BACKGROUND_COLOR.
 */
class CdpMoreEpisodesActivity : FragmentActivity() {

    /**
     * Set in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityTvCdpMoreEpisodesBinding

    val viewModel: CdpMoreEpisodesViewModel by viewModel()
    val trackingManager: TrackingManager by inject()
    val impressionCache: ImpressionCache by inject()
    private val playerLauncher: TvPlayerLauncher by inject()

    /** The intent extras, read when first used. */
    inner class LaunchArgs {
        // Each value is computed on its first .value and then reused. seriesId, title and
        // backgroundColor use non-null casts, so a result of another type throws;
        // upcomingEpisode's nullable cast lets it be absent.
        val seriesId = lazy { CdpMoreEpisodesActions(this@CdpMoreEpisodesActivity, 2)() as String }
        val title = lazy { CdpMoreEpisodesActions(this@CdpMoreEpisodesActivity, 3)() as String }
        val upcomingEpisode = lazy { CdpMoreEpisodesActions(this@CdpMoreEpisodesActivity, 4)() as ParcelableUpcomingEpisode? }
        // Entries that are not ParcelableSeason are dropped, so a mixed list yields only its
        // seasons, and an empty list leaves the screen with no season to load.
        val seasons = lazy {
            (CdpMoreEpisodesActions(this@CdpMoreEpisodesActivity, 5)() as List<Parcelable>).filterIsInstance<ParcelableSeason>()
        }
        val backgroundColor = lazy { CdpMoreEpisodesActions(this@CdpMoreEpisodesActivity, 6)() as Int }
    }

    /**
     * Created with the activity, but it reads nothing until a value is first asked for, which
     * onCreate does after super.onCreate.
     */
    val launchArgs = LaunchArgs()

    /**
     * Set to the first season's number on first creation; stays null when there are no seasons.
     */
    var selectedSeasonNumber: Int? = null

    /** An episode to open once its season has loaded. */
    var pendingEpisodeId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvCdpMoreEpisodesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setBackgroundColor(launchArgs.backgroundColor.value)

        // Assigned before any loadSeason call, since loadSeason returns without doing anything for
        // a number not in this list.
        val seasons = launchArgs.seasons.value
        viewModel.seasons = seasons
        // Row 0 is the series title and each season row follows it. For example, a season with 8
        // episodes passes 8 twice: once to pick the plural form and once as the format argument.
        binding.seasonsList.setContentItems(
            listOf(SideContentItem.SideContentItemTitle(launchArgs.title.value, null)) +
                seasons.map { season ->
                    SideContentItem.SideContentItemSeason(
                        season.title,
                        resources.getQuantityString(R.plurals.general__number_of_episodes, season.numberOfEpisodes, season.numberOfEpisodes),
                        UiActionFunction(10, this, season),
                    )
                },
        )
        binding.seasonsList.onInterceptFocusSearch = CdpFocusSearchHandler(this, 0)
        binding.episodesList.onInterceptFocusSearch = CdpFocusHandler(this, 0)
        binding.episodesList.setOnItemClicked { CdpMoreEpisodesEventHandler(this, 2).invoke(it) }
        // Turns on the load-more indicator before asking for the next page, so the list shows
        // loading while the request runs.
        binding.episodesList.setOnLoadMorePositionFocused {
            binding.episodesList.setLoadingMoreData(true)
            CdpMoreEpisodesActions(this, 0).invoke()
        }
        binding.episodesList.impressionCallback = { CdpMoreEpisodesEventHandler(this, 1).invoke(it) }

        // Every state the view model publishes goes to the event handler, including the last one,
        // which LiveData delivers again after recreation.
        viewModel.state.observe(this) { CdpMoreEpisodesEventHandler(this, 0).invoke(it) }

        // Only on first creation. After recreation the view model keeps its loaded season and the
        // observer above receives it, so no second fetch is started.
        if (savedInstanceState == null) {
            seasons.firstOrNull()?.let {
                selectedSeasonNumber = it.seasonNumber
                viewModel.loadSeason(it.seasonNumber)
            }
        }
    }

    fun hideLoading() {
        binding.loading.background.setVisible(false)
    }

    /**
     * Lists [season]'s episodes under the upcoming episode, if any; episodes the user has no
     * access to are shown as upsell rows.
     */
    fun showSeason(season: SeasonWithEpisodes?, upcomingEpisode: ParcelableUpcomingEpisode?) {
        // The upcoming row and all episode rows are tracked under this one panel; with a null
        // season, its id and title are null.
        val panelMetaData = PanelMetaData(PAGE_NAME, season?.id, season?.title, 0)
        // Rows are the title, then the upcoming episode, then the episodes. For example, a season
        // of 3 episodes plus an upcoming one gives 5 rows, while a null season leaves at most the
        // upcoming row.
        val items = listOfNotNull(
            season?.let { TV4EpisodeListItem.TitleItem(it.title) },
            upcomingEpisode?.let {
                val tracking = AssetMetaData(panelMetaData, it.id)
                // isLive picks between the playable upcoming row and the upsell one.
                if (it.isLive) TV4EpisodeListItem.UpcomingEpisodeItem(it, tracking) else TV4EpisodeListItem.UpcomingUpsellEpisodeItem(it, tracking)
            },
        ) + season?.content?.items.orEmpty().map { episode ->
            val tracking = AssetMetaData(panelMetaData, episode.id)
            if (episode.hasAccess) TV4EpisodeListItem.EpisodeItem(episode, tracking) else TV4EpisodeListItem.UpsellEpisodeItem(episode, tracking)
        }
        // The adapter gets a new mutable list rather than the one built here.
        binding.episodesList.episodeAdapter.submitList(items.toMutableList())
    }

    /**
     * Plays the episode, or shows the upsell dialog when the user's package does not include it.
     */
    fun openEpisode(episodeId: String, hasAccess: Boolean) {
        if (hasAccess) {
            // Auto-starts playback and reports PAGE_NAME as the page the play came from.
            playerLauncher.launch(this, episodeId, isAutoStarted = true, trackingPageName = PAGE_NAME)
        } else {
            // The tag lets the fragment manager find the shown dialog by name.
            UpsellDialogFragment.newInstance(null).show(supportFragmentManager, "UpsellDialogFragment")
        }
    }

    companion object {
        private const val PAGE_NAME = "/program/episodes"
    }
}
