package se.tv4.tv4play.ui.tv.cdp

import android.animation.ValueAnimator
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.program.FavoriteProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent
import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.cdp.sidecontent.SideContentItem
import se.tv4.tv4play.ui.tv.dialogs.UpsellDialogFragment
import se.tv4.tv4playtab.databinding.ActivityTvCdpBinding

/**
 * The TV program page: the program's details and actions in a side panel over its image. Started
 * through CdpLauncher with the "launch_params" extra.
 */
class CdpActivity : FragmentActivity() {

    lateinit var binding: ActivityTvCdpBinding

    val viewModel: CdpViewModel by viewModel()
    val favoritesViewModel: FavoritesViewModel by viewModel()
    val colorViewModel: UIColorViewModel by viewModel()
    val trackingManager: TrackingManager by inject()
    val userStore: UserStore by inject()
    private val playerLauncher: TvPlayerLauncher by inject()
    val playerController: TrailerPlayer by inject()

    var blurHashWrapper: BlurHashWrapper? = null
    var colorAnimator: ValueAnimator? = null
    var currentPageName: String? = null

    /** Set when login was started from a play button, so playback starts once the page reloads. */
    var resumeAfterLogin = false
    var autoPlay: Boolean? = null

    /** Opens the more-episodes screen; the result is not used. */
    val moreEpisodesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvCdpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.upsellBanner.setOnClickListener { CdpActivityAction(this, 3).invoke() }
        viewModel.state.observe(this) { CdpCallback(this, 0).invoke(it) }
        colorViewModel.colorEvent.observe(this) { CdpCallback(this, 1).invoke(it) }
        if (savedInstanceState == null) {
            CdpActivityAction(this, 0).invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back from login reloads the page, so access and the play buttons are current;
        // backing out of the login leaves the viewer signed out, and nothing is to play.
        if (resumeAfterLogin && !userStore.getUser().isNotEmpty()) {
            resumeAfterLogin = false
        } else if (resumeAfterLogin) {
            viewModel.tryAgain()
        }
    }

    fun showLoading() {
        binding.progressBar.setVisible(true)
    }

    /**
     * Plays [asset] when the user is logged in; otherwise starts login and plays it afterwards.
     */
    fun play(asset: Asset, startOver: Boolean) {
        if (userStore.getUser().isNotEmpty()) {
            playerLauncher.launch(this, asset.id, isAutoStarted = true, isStartOver = startOver, trackingPageName = viewModel.pageName())
        } else {
            CdpLoginAction(this, true).invoke()
        }
    }

    /** Plays [asset] after login; [autoPlay] starts it without a press. */
    fun playContent(asset: Asset, autoPlay: Boolean) {
        playerLauncher.launch(this, asset.id, isAutoStarted = autoPlay, trackingPageName = viewModel.pageName())
    }

    /** The genres as a secondary line, when there are any. */
    fun buildCreditsItem(programAsset: ProgramAssetWithCdpContent): SideContentItem? =
        programAsset.genres.joinToString(", ").takeIf { it.isNotBlank() }?.let {
            SideContentItem.SideContentItemTextWithSubtitle(getString(R.string.program_details__genre), it)
        }

    /** The My list button, for programs that can be favourites. */
    fun buildInfoItem(programAsset: ProgramAssetWithCdpContent): SideContentItem? =
        (programAsset as? FavoriteProgramAssetWithCdpContent)?.let {
            SideContentItem.SideContentItemButton(
                if (it.isFavorite == true) R.drawable.ic_cdp_is_favorite_true else R.drawable.ic_cdp_is_favorite_false,
                getString(if (it.isFavorite == true) R.string.my_list__remove_from_my_list else R.string.my_list__add_to_list),
            ).apply { onClick = { CdpActivityAction(this@CdpActivity, 4).invoke() } }
        }

    /** The clips button, when the program has clips. */
    fun buildLinksItem(programAsset: ProgramAssetWithCdpContent): SideContentItem? =
        programAsset.cdpContent?.clipsPanels?.takeIf { it.isNotEmpty() }?.let {
            SideContentItem.SideContentItemButton(R.drawable.ic_menu_item_clips, getString(R.string.program_page__tabs__clips))
                .apply { onClick = { CdpActivityAction(this@CdpActivity, 1).invoke() } }
        }

    /** The similar titles button, when there are similar titles. */
    fun buildTagsItem(programAsset: ProgramAssetWithCdpContent): SideContentItem? =
        programAsset.cdpContent?.recommendations?.takeIf { it.isNotEmpty() }?.let {
            SideContentItem.SideContentItemButton(R.drawable.ic_menu_item_categories, getString(R.string.program_page__similar_titles))
                .apply { onClick = { CdpActivityAction(this@CdpActivity, 2).invoke() } }
        }

    /** The trailer button, when the program has a trailer. */
    fun buildTrailerItem(programAsset: ProgramAssetWithCdpContent): SideContentItem? =
        programAsset.trailer?.let { trailer ->
            SideContentItem.SideContentItemButton(R.drawable.ic_play_filled, getString(R.string.cdp__button__see_trailer))
                .apply { onClick = { UiActionFunction(9, this@CdpActivity, trailer).invoke() } }
        }

    companion object {
        /** The extended synopsis as a secondary text, when there is one. */
        fun buildSynopsisItem(programAsset: ProgramAssetWithCdpContent): SideContentItem? =
            programAsset.synopsis.extended?.takeIf { it.isNotBlank() }?.let { SideContentItem.SideContentItemTextSecondary(it) }
    }
}
