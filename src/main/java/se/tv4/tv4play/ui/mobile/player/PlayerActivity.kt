/*
 * Hosts video playback for one asset and sends the user to other screens when playback ends or
 * access changes. onCreate reads the intent extras into PlayerActivityArgs and picks the asset id.
 * It then listens to NavigatorViewModel events, restarts playback whenever the login state
 * changes, and starts playback. The Compose content maps PlayerViewModel's uiState to a fragment,
 * which FragmentHost attaches, or shows a spinner. Between onStart and onStop the activity is
 * bound to RenoService, whose notifications can log the user out and close the player.
 */
package se.tv4.tv4play.ui.mobile.player

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.MenuItem
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import fi.welnevik.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.tv4.tv4play.api.clientgateway.impl.mappers.toRecommendedProgramAsset
import se.tv4.tv4play.app.util.stopAudioPlayback
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.services.reno.RenoServiceBinder
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.PlayerNavigatorEvent
import se.tv4.tv4play.ui.common.player.model.PlayerUiState
import se.tv4.tv4play.ui.common.player.ui.LoadingSpinner
import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.mobile.BaseCastActivity
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.login.AccountWebHostFragment
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel
import se.tv4.tv4play.ui.mobile.navigation.ActivityNavigator
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerFragment
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import se.tv4.tv4play.ui.mobile.portability.PortabilityActivity
import timber.log.Timber

class PlayerActivity : BaseCastActivity() {

    internal val playerViewModel: PlayerViewModel by viewModel()
    private val navigatorViewModel: NavigatorViewModel by viewModel()
    private val accountWebHostViewModel: AccountWebHostViewModel by viewModel()
    private val activityNavigator: ActivityNavigator by inject {
        parametersOf(this)
    }
    private val castHolder: CastProviderHolder by inject()

    /**
     * Any result from an activity started through this launcher recreates the activity, so
     * onCreate runs again, reads the intent again and restarts playback.
     */
    internal val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        recreate()
    }

    private val renoServiceConnection = object : ServiceConnection {

        // Holds the current notification collector so that a repeated onServiceConnected cancels
        // the old collector before starting a new one.
        private var renoJob: Job? = null

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            (service as? RenoServiceBinder)?.let { renoBinder ->
                renoJob?.cancel()
                renoJob = lifecycleScope.launch {
                    // Collection stops when the activity stops and resumes on the next start. Each
                    // bind in onStart can call onServiceConnected again, launching a collector
                    // that replaces the previous one.
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        // Notifications are handled one at a time in arrival order, and only while
                        // the activity is at least STARTED.
                        for (renoNotification in renoBinder.renoService.notificationChannel) {
                            Timber.d("Received RENO event: ${renoNotification.type}")

                            // There is no else branch, so any other notification type is logged
                            // and ignored.
                            when (renoNotification.type) {
                                "PROFILES_CHANGED" -> finish()

                                "SUBSCRIPTION_CHANGED" -> finish()

                                "LOGOUT_ALL" -> {
                                    // The view model is told to log out before the activity
                                    // finishes, so that step is not skipped.
                                    playerViewModel.logout()
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
        }
    }

    /**
     * Values read from the intent by getArgs. trackingPageName is the panel source's pageName, or
     * "" when there is no panel source.
     */
    data class PlayerActivityArgs(
        val initialAssetId: String?,
        val isAutoStarted: Boolean,
        val isStartover: Boolean,
        val panelSource: PagePanelSource?,
        val trackingPageName: String
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val color = getColor(R.color.background)
        /**
         * The same background colour is passed for both the light and dark status bar scrims.
         */
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(color, color)
        )

        /**
         * getArgs returns null only when there is no intent. In that case onCreate stops here,
         * with no content set and no playback started.
         */
        val args = getArgs() ?: return
        /**
         * An asset id in the intent wins. Without one, the asset being cast is used, so a player
         * opened with no extra while asset "A" is casting plays "A".
         */
        val assetId = args.initialAssetId
            ?: castHolder.castProvider?.castedVideo?.value?.assetId
        /**
         * An auto-started launch plays in SEQUENCE mode. Otherwise auto-play is NONE.
         */
        val autoPlayType = if (args.isAutoStarted) AutoPlayType.SEQUENCE else AutoPlayType.NONE

        /**
         * A null or "" asset id closes the activity before any observers, content or playback are
         * set up.
         */
        if (assetId.isNullOrEmpty()) {
            finish()
        } else {
            lifecycleScope.launch {
                // collectLatest cancels the handling of an earlier event if a new one arrives
                // first. Every branch below opens another screen and then finishes this one.
                navigatorViewModel.events.collectLatest { event ->
                    when (event) {
                        is PlayerNavigatorEvent.NavigateToCDP -> {
                            CdpLauncher.launch(activityNavigator.activity, event.programAssetId)
                            finish()
                        }

                        is PlayerNavigatorEvent.NavigateToPortability -> {
                            activityNavigator.activity.startActivity(
                                Intent(
                                    activityNavigator.activity,
                                    PortabilityActivity::class.java
                                )
                            )
                            finish()
                        }

                        is PlayerNavigatorEvent.NavigateToRecommendedTitles -> {
                            activityNavigator.openRecommendedTitle(
                                previousPlayingAssetId = event.previousPlayingAssetId,
                                previousPlayingAssetTitle = event.previousPlayingAssetTitle,
                                previousPlayerSessionId = event.previousPlayerSessionId,
                                recommendedTitles = event.recommendedTitles.mapNotNull {
                                    // Titles that map to null are dropped, so the list passed on
                                    // can be shorter than the event's list.
                                    it.toRecommendedProgramAsset()
                                }
                            )
                            finish()
                        }
                    }
                }
            }

            // Starts playback again with the same asset, auto-play type and startover flag as the
            // first start.
            fun startPlayback(loginSuccess: Boolean) {
                playerViewModel.startPlayback(
                    assetId = assetId,
                    autoPlayType = autoPlayType,
                    startFromBeginning = args.isStartover
                )
            }

            // Every login state delivered here restarts playback, whether or not it is SUCCESS.
            // Delivery is tied to this activity's lifecycle.
            accountWebHostViewModel.loginState.observe(this) { newLoginState ->
                startPlayback(loginSuccess = newLoginState == AccountWebHostViewModel.MobileLoginState.SUCCESS)
            }

            setContent {
                // The content recomposes each time uiState changes, and the fragment choice below
                // is worked out again.
                val uiState by playerViewModel.uiState.observeAsState()

                // A null uiState, or any state not listed, gives no fragment, which leads to the
                // spinner check further down.
                val fragment: Fragment? = when (uiState) {
                    PlayerUiState.LOGIN ->
                        AccountWebHostFragment.newInstance(null)

                    PlayerUiState.NO_ACCESS -> {
                        // Result code 1 goes back to the caller, the activity closes, and no
                        // fragment is shown.
                        setResult(1)
                        finish()
                        null
                    }

                    PlayerUiState.PLAY_FULLSCREEN,
                    PlayerUiState.ERROR -> FullScreenPlayerFragment().apply {
                        // The tracking page name is read from the intent again, with "" when it is
                        // missing.
                        arguments = Bundle().apply {
                            putString(
                                "tv4playandroid.app",
                                getArgs()?.trackingPageName ?: ""
                            )
                        }
                    }

                    PlayerUiState.PLAY_CLIP -> {
                        // The panel source is passed through to the clip player as it is and can
                        // be null.
                        val clipPanelSource = intent.getParcelableExtra<PagePanelSource>(
                            "se.tv4.tv4playtab.EXTRA_PANEL_SOURCE_ARGS"
                        )
                        ClipPlayerFragment().apply {
                            arguments = Bundle().apply {
                                putParcelable("se.tv4.tv4playtab.EXTRA_PANEL_SOURCE_ARGS", clipPanelSource)
                            }
                        }
                    }

                    else -> null
                }

                FragmentHost(
                    modifier = Modifier.fillMaxSize(),
                    manager = supportFragmentManager,
                    fragment = fragment
                )

                // The spinner shows only while no fragment is chosen and no player fragment is
                // attached. For example, it shows before the first uiState arrives, but not when
                // uiState later becomes unmapped while a player fragment is still attached.
                if (fragment == null &&
                    !hasFragment(supportFragmentManager, ClipPlayerFragment::class.java) &&
                    !hasFragment(supportFragmentManager, FullScreenPlayerFragment::class.java)
                ) {
                    LoadingSpinner()
                }
            }

            // First playback request, made after the event collector, the login observer and the
            // content are in place.
            playerViewModel.startPlayback(
                assetId = assetId,
                autoPlayType = autoPlayType,
                startFromBeginning = args.isStartover
            )
        }
    }

    /**
     * Attaches a fragment inside Compose through a FragmentContainerView. A fragment is swapped in
     * only when none of its class is attached yet, so recompositions that build a new instance of
     * the same class keep the existing one. For example, moving from PLAY_FULLSCREEN to ERROR
     * keeps the current FullScreenPlayerFragment.
     */
    @Composable
    fun FragmentHost(
        modifier: Modifier = Modifier,
        manager: FragmentManager,
        fragment: Fragment?
    ) {
        // Keeps the container view id stable across recreation
        val containerId = rememberSaveable {
            // The id is generated once and saved, so the fragment manager can find the same
            // container after recreation.
            mutableStateOf(View.generateViewId())
        }

        // A different manager causes the AndroidView and its container to be rebuilt.
        key(manager) {
            AndroidView(
                factory = { context ->
                    FragmentContainerView(context).apply { id = containerId.value }
                },
                modifier = modifier,
                update = { view ->
                    if (fragment != null && !hasFragment(manager, fragment.javaClass)) {
                        // commitNow applies the transaction at once, so the hasFragment checks in
                        // the next update or spinner check already see the new fragment.
                        manager.beginTransaction()
                            .replace(view.id, fragment)
                            .commitNow()
                    }
                }
            )
        }
    }

    /**
     * Only the home (up) button is handled, and it closes the player. All other items return
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return false
    }

    companion object {
        /**
         * True when any attached fragment has the same class as c, judged by comparing the
         * classes' string forms.
         */
        fun hasFragment(manager: FragmentManager, c: Class<*>): Boolean =
            manager.fragments.any { it.javaClass.toString() == c.toString() }
    }

    /**
     * Missing boolean extras default to false. The panel source extra is read once and used for
     * both panelSource and trackingPageName.
     */
    fun getArgs(): PlayerActivityArgs? {
        return intent?.let { intent ->
            val panelSource = intent.getParcelableExtra<PagePanelSource>(
                "se.tv4.tv4playtab.EXTRA_PANEL_SOURCE_ARGS"
            )
            PlayerActivityArgs(
                initialAssetId = intent.getStringExtra("se.tv4.tv4play.asset"),
                isAutoStarted = intent.getBooleanExtra(
                    "se.tv4.tv4play.isAutoStarted",
                    false
                ),
                isStartover = intent.getBooleanExtra(
                    "se.tv4.tv4play.isStartOver",
                    false
                ),
                panelSource = panelSource,
                trackingPageName = panelSource?.pageName ?: ""
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another activity.
        stopAudioPlayback()
    }

    override fun onStart() {
        super.onStart()
        // Binding in onStart pairs with the unbind in onStop. BIND_AUTO_CREATE creates the service
        // if it is not already running.
        bindService(
            Intent(this, RenoService::class.java),
            renoServiceConnection,
            BIND_AUTO_CREATE
        )
    }

    override fun onStop() {
        super.onStop()
        unbindService(renoServiceConnection)
    }
}
