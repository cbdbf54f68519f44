package se.tv4.tv4play.ui.tv.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.deeplink.DeepLinkService
import se.tv4.tv4play.ui.common.message.banner.MessageBannerViewModel
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.tv.menu.HubMenuFragment
import se.tv4.tv4play.ui.tv.menu.model.HubMenuViewModel
import se.tv4.tv4play.ui.tv.messages.banner.TvMessageBannerFragment
import se.tv4.tv4play.ui.tv.messages.modal.BaseTvHubActivity
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel
import se.tv4.tv4play.ui.tv.recommendations.RecommendationChannelInitializer
import se.tv4.tv4playtab.databinding.ActivityTvHubBinding

/**
 * The TV app's main screen: the hub menu on the left, the message banner on top and the selected
 * section in R.id.content_container. The streams of TvHubViewModel, the menu and the color are
 * handled by TvHubEventHandler; custom-scheme links by UriCommandHandler.
 */
class TvHubActivity : FragmentActivity() {

    lateinit var binding: ActivityTvHubBinding

    val hubViewModel: TvHubViewModel by viewModel()
    val menuViewModel: HubMenuViewModel by viewModel()
    val contentPageViewModel: TVContentPageViewModel by viewModel()
    val colorViewModel: UIColorViewModel by viewModel()
    private val messageBannerViewModel: MessageBannerViewModel by viewModel()
    val playerLauncher: TvPlayerLauncher by inject()
    private val deepLinkService: DeepLinkService by inject()
    private val recommendationChannelInitializer: RecommendationChannelInitializer by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvHubBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Restored fragments come back on their own after a recreation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.menu_container, HubMenuFragment(), "MENU_FRAGMENT")
                .replace(R.id.message_banner_container, TvMessageBannerFragment(), "MESSAGE_BANNER_FRAGMENT")
                .commitNow()
            // The modal service message, if the remote config has one, shows over the hub (it finishes when there is none).
            startActivity(Intent(this, BaseTvHubActivity::class.java))
        }

        menuViewModel.selectedItem.observe(this, TvHubObserverAdapter(TvHubEventHandler(this, 1)))
        hubViewModel.pageSelection.observe(this, TvHubObserverAdapter(TvHubEventHandler(this, 2)))
        hubViewModel.focusSearch.observe(this, TvHubObserverAdapter(TvHubEventHandler(this, 3)))
        hubViewModel.needsProfileSelection.observe(this, TvHubObserverAdapter(TvHubEventHandler(this, 4)))
        colorViewModel.colorEvent.observe(this, TvHubObserverAdapter(TvHubEventHandler(this, 5)))
        // A menu selection hides the header (the message banner); a message for the banner, fetched on each resume,
        // shows it again.
        messageBannerViewModel.messages.observe(this) { message -> if (message != null) setHeaderVisible(true) }

        hubViewModel.checkCurrentProfile()
        // The TV home-screen channel: created if missing, and its periodic refresh enqueued.
        recommendationChannelInitializer.initialize()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * A launch link opens its content: web links through DeepLink, custom-scheme commands through
     * UriCommandHandler.
     */
    private fun handleIntent(intent: Intent?) {
        val uri: Uri = intent?.data ?: return
        lifecycleScope.launch {
            deepLinkService.handleUri(uri, TvHubEventHandler(this@TvHubActivity, 0), UriCommandHandler(this@TvHubActivity, uri))
        }
    }

    /**
     * A page that reloads while another screen is in front (the channels page always does) drops
     * its focused view; with nothing focused, an arrow key gives the page's content the focus again.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (window.decorView.findFocus() == null && event.action == KeyEvent.ACTION_DOWN &&
            event.keyCode in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT
        ) {
            shiftFocusToFirstContentElement()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun setHeaderVisible(visible: Boolean) {
        binding.messageBannerContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBackgroundVisible(visible: Boolean) {
        binding.panelGradient.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Puts [fragment] in the content container under [tag], on the back stack so back returns to
     * the section shown before.
     */
    fun showFragment(manager: FragmentManager, fragment: Fragment, tag: String) {
        manager.beginTransaction()
            .replace(R.id.content_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun shiftFocusToFirstContentElement() {
        (supportFragmentManager.findFragmentById(R.id.content_container) as? FocusableFragment)?.requestFocus()
    }

    fun shiftFocusToMenu() {
        (supportFragmentManager.findFragmentByTag("MENU_FRAGMENT") as? FocusableFragment)?.requestFocus()
    }

    companion object {
        /**
         * Tags of the fragments shown in the content container; focus search from one of them goes
         * to the banner or the menu.
         */
        enum class Tags {
            TAG_HOME,
            TAG_SEARCH,
            TAG_CATEGORY_GRID,
            TAG_NEWS,
            TAG_CHANNELS,
            TAG_SPORTS_TABS,
            TAG_CLIPS,
            TAG_ENGINEERING,
            TAG_CONTENT_PAGE,
            TAG_MY_ACCOUNT,
            TAG_MY_LIST,
        }
    }
}
