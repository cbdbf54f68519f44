/*
 * Hosts the mobile main screen: a navigation graph behind a bottom bar, a toolbar that shows a
 * logo, a title or two radio options, and a profile menu whose state follows the signed-in user
 * and active profile. onCreate wires navigation, binds the presenter and routes each observed
 * LiveData to a BottomNavigationHandler; incoming URIs are stored by onNewIntent and resolved in
 * the next onResume through DeepLinkService. Between onStart and onStop the activity is bound to
 * RenoService and reacts to its account notifications. The presenter calls back through
 * MainContract.MainView methods, each of which navigates within the graph or starts another
 * screen.
 */
package se.tv4.tv4play.ui.mobile.main

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.cedexis.androidradar.Cedexis
import com.google.android.material.navigation.NavigationBarView
import com.google.android.play.core.review.ReviewManagerFactory
import com.urbanairship.push.PushProviderBridge
import fi.welnevik.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.api.storage.AppRatingStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.services.deeplink.DeepLink
import se.tv4.tv4play.services.deeplink.DeepLinkService
import se.tv4.tv4play.services.notification.NotificationSettingsService
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.services.reno.RenoServiceBinder
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AppEvent
import se.tv4.tv4play.services.tracking.events.UtmParameters
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.util.AndroidUtils
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.BaseCastActivity
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesFragmentDirections
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterViewModel
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesActivity
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4playtab.databinding.ActivityBottomNavigationBinding
import se.tv4.tv4playtab.databinding.LayoutToolbarBinding
import timber.log.Timber

@Suppress("MaxLineLength")
class BottomNavigationActivity : BaseCastActivity(), MainContract.MainView, OrientationChange {

    /**
     * Bound to this activity in onCreate and unbound in onDestroy; onResume dereferences its view
     * with !!, so that order must hold.
     */
    internal val presenter: MainPresenter by inject()

    internal val appRatingStore: AppRatingStore by inject()

    private val userStore: UserStore by inject()

    /**
     * Assigned only when the NavHostFragment is found in onCreate; every navigation method reads
     * it, so they throw if the host fragment was missing.
     */
    internal lateinit var navController: NavController

    /**
     * Created in onCreate and started in each onResume, so onResume must not run before onCreate
     * has assigned it.
     */
    private lateinit var cedexis: Cedexis

    internal val bottomNavigationViewModel: BottomNavigationViewModel by viewModel()

    internal val toolbarViewModel: ToolbarViewModel by viewModel()

    internal val uiColorViewModel: UIColorViewModel by viewModel()

    internal val notificationCenterViewModel: NotificationCenterViewModel by viewModel()

    private val trackingManager: TrackingManager by inject()

    var pendingTab: Int = 0

    /**
     * Set by onNewIntent and consumed once in onResume, which delays URI handling until the
     * activity is resumed.
     */
    private var pendingDeepLinkUri: Uri? = null

    /**
     * Compares two fixed string literals, so the value cannot change at runtime; it selects which
     * branch a SUBSCRIPTION_CHANGED notification takes.
     */
    private val isWelneVikBuild =
        "fi.welnevik".contains("se.tv4.tv4play")

    private val deepLinkService: DeepLinkService by inject()

    /**
     * Ended in onPause so an animation does not keep running while the activity is not in the
     * foreground.
     */
    var animator: ValueAnimator? = null

    var originalSystemUiVisibility: Int = 0

    private val notificationSettingsService: NotificationSettingsService by inject()

    private val playerLauncher: PlayerLauncher by inject()

    internal lateinit var binding: ActivityBottomNavigationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBottomNavigationBinding.inflate(layoutInflater)
        // Captured before the content view is set, keeping the window's flags from before this
        // screen changes them.
        originalSystemUiVisibility = window.decorView.systemUiVisibility

        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        setContentView(binding.root)

        setSupportActionBar(binding.toolbarLayout.toolbar)

        invalidateOptionsMenu()

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
        }

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        navHostFragment?.let { hostFragment ->
            val navView: NavigationBarView = binding.bottomNavView
            // Local controller used to connect the bottom bar; the field of the same name is
            // assigned from the host fragment a few lines below.
            val navController = hostFragment.navController

            NavigationUI.setupWithNavController(navView, navController)

            // Setting this listener replaces the item listener installed by
            // setupWithNavController, so tab taps are handled by BottomNavigationListener.
            binding.bottomNavView.setOnNavigationItemSelectedListener(BottomNavigationListener(this))
            this.navController = navHostFragment.navController

            navHostFragment.navController.addOnDestinationChangedListener(BottomNavigationDestinationListener(this))
        }

        // The view must be bound before start so presenter callbacks have a target.
        presenter.bindView(this)

        presenter.start()

        val currentIntent: Intent? = this.intent
        // Launch intents with a non-blank URI scheme go through onNewIntent, which records the URI
        // as pending; onResume then processes it.
        if (!skipIntentHandling && currentIntent != null && currentIntent.data != null) {
            val doesIntentScheme = currentIntent.data?.scheme?.isNotBlank() == true
            if (doesIntentScheme) {
                Timber.d("Intent is supported")
                this.onNewIntent(currentIntent)
            }
        }

        cedexis = Cedexis(this)

        PushProviderBridge.requestRegistrationUpdate(applicationContext)

        val intent = intent
        val data = intent?.data

        val utmSource = data?.getQueryParameter("utm_source")

        // UTM tracking requires a non-empty utm_source; without it no UTM data is sent.
        val utmParameters = if (utmSource.isNullOrEmpty()) {
            null
        } else {
            UtmParameters(
                source = utmSource,
                campaign = data?.getQueryParameter("utm_campaign"),
                medium = data?.getQueryParameter("utm_medium"),
                term = data?.getQueryParameter("utm_term"),
                content = data?.getQueryParameter("utm_content"),
                id = data?.getQueryParameter("utm_id")
            )
        }

        // Example: ?utm_source=a&utm_campaign=b sends an AppCampaignEvent; ?utm_source=a alone
        // goes to trackUtmParameters; no utm_source sends nothing.
        if (utmParameters?.source != null && utmParameters.campaign != null) {
            trackingManager.trackAppEvent(
                AppEvent.AppCampaignEvent(
                    utmParameters = utmParameters
                )
            )
        } else {
            utmParameters?.let(trackingManager::trackUtmParameters)
        }

        // Each LiveData is routed to a BottomNavigationHandler built with this activity and a
        // distinct integer; observers are tied to this activity's lifecycle.
        toolbarViewModel.toolbarState.observe(this, BottomNavigationHandler(this, 1))
        uiColorViewModel.colorEvent.observe(this, BottomNavigationHandler(this, 6))
        notificationCenterViewModel.unreadNotificationsCount.observe(this, BottomNavigationHandler(this, 5))
        bottomNavigationViewModel.authEvent.observe(this, BottomNavigationHandler(this, 2))
        bottomNavigationViewModel.profileState.liveData.observe(this, BottomNavigationHandler(this, 3))
        bottomNavigationViewModel.modalMessages.observe(this, BottomNavigationHandler(this, 4))

        // The listener is enabled here and never disabled in the shown code.
        val orientationEventListener = OrientationEventListenerImpl(this)
        orientationEventListener.enable()

        toolbarViewModel.setToolbarVisible(true)
    }

    /**
     * Runs in lifecycleScope, so URI handling in progress is cancelled when the activity is
     * destroyed; results go to a BottomNavigationHandler and a UriDataHandler holding the URI.
     */
    fun processUriScheme(uri: Uri) {
        lifecycleScope.launch {
            deepLinkService.handleUri(
                uri,
                BottomNavigationHandler(this@BottomNavigationActivity, 0),
                UriDataHandler(this@BottomNavigationActivity, uri)
            )
        }
    }

    /**
     * Shows exactly one of the logged-in and logged-out items when the menu is visible, and hides
     * both otherwise.
     */
    fun updateMenuVisibility(menuVisible: Boolean) {
        if (menuVisible) {
            val user = bottomNavigationViewModel.userStore.getUser()
            // Only treat the user as logged in once an active profile has been loaded
            val isLoggedIn = user.isNotEmpty() &&
                extractProfile(bottomNavigationViewModel.profileState.value) != null
            currentMenu?.findItem(R.id.logged_out_menu_item)?.setVisible(!isLoggedIn)
            currentMenu?.findItem(R.id.logged_in_menu_item)?.setVisible(isLoggedIn)
        } else {
            currentMenu?.findItem(R.id.logged_out_menu_item)?.setVisible(false)
            currentMenu?.findItem(R.id.logged_in_menu_item)?.setVisible(false)
        }
    }

    /**
     * Assumes the radio group's first two children are RadioButtons; fewer children or other view
     * types make the casts throw.
     */
    fun setToolbarRadioTexts(left: String?, right: String?) {
        val toolbarLayout: LayoutToolbarBinding = binding.toolbarLayout
        val group: RadioGroup = toolbarLayout.toolbarRadioGroup
        val leftRadioButton: RadioButton = group.getChildAt(0) as RadioButton
        leftRadioButton.setText(left)

        val rightRadioButton: RadioButton = group.getChildAt(1) as RadioButton
        rightRadioButton.setText(right)

        toolbarLayout.toolbarLogo.hide()
        toolbarLayout.toolbarTitle.hide()

        group.show()

        // A new listener is attached on every call, replacing the previous one.
        group.setOnCheckedChangeListener(ToolbarRadioGroupListener(toolbarLayout, this))
    }

    /**
     * Switches the toolbar to title mode by hiding the logo and radio group.
     */
    fun setToolbarTitle(title: String?) {
        val toolbarLayout: LayoutToolbarBinding = binding.toolbarLayout
        toolbarLayout.toolbarLogo.hide()
        toolbarLayout.toolbarTitle.show()
        toolbarLayout.toolbarRadioGroup.hide()
        toolbarLayout.toolbarTitle.text = title
    }

    /**
     * Visibility is always updated first; the avatar, initials and badge are only filled in when a
     * user exists and a profile is active.
     */
    fun updateProfileMenu(user: User, activeProfile: UserProfile?, currentActivityCount: Int) {
        val isVisible = toolbarViewModel.toolbarState.value?.showProfileMenu == true
        updateMenuVisibility(isVisible)
        if (!user.isNotEmpty() || activeProfile == null) {
            return
        }
        val loggedInItem = currentMenu?.findItem(R.id.logged_in_menu_item)
        val profileView = loggedInItem?.actionView?.findViewById<View>(R.id.nav_menu_profile)
        if (profileView != null) {
            profileView.findViewById<TextView>(R.id.text_initials).text = activeProfile.initials
            val badgeView = profileView.findViewById<View>(R.id.image_badge)
            // The badge is shown for any positive count, for example 3 unread items, and hidden at
            // 0.
            badgeView.setVisible(currentActivityCount > 0)
            val imageView: ImageView = profileView.findViewById(R.id.image_avatar)
            val imageUrl = activeProfile.avatarUrl
            ImageRender.loadImage(this, imageView, imageUrl, true)
        }
    }

    /**
     * Returns the data of a Success state and null for any other state or null input; a Success
     * carrying a non-UserProfile value makes the cast throw.
     */
    fun extractProfile(result: RequestState<*>?): UserProfile? =
        (result as? RequestState.Success<*>)?.data as UserProfile?

    override fun showRatingPrompt() {
        // The prompt needs rating enabled, no earlier prompt, and at least 3 successful playbacks.
        // With counts 1 and 2 it returns early; from 3 on it requests the review flow.
        val canShowRating = with(appRatingStore) { isAppRatingEnabled && !wasAppRatingDialogShown && successfulPlaybacks >= 3 }
        if (!canShowRating) return

        // Uses the application context when available, otherwise the activity itself.
        val context = (applicationContext ?: this) as android.content.Context
        val manager = ReviewManagerFactory.create(context)
        // The outcome of the review-flow request is handled by ReviewFlowListener, which receives
        // the same manager.
        manager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(manager, this))
    }

    override fun onLoggedOut() {
        navController.navigate(R.id.news)
    }

    override fun onBackPressed() {
        // Back at the start destination, or when the presenter asks for it, exits instead of
        // navigating.
        val isAtStart = navController.currentDestination?.id == R.id.start || presenter.finishOnBack

        val canPop = navController.previousBackStackEntry != null

        when {
            isAtStart -> {
                presenter.finishOnBack = false
                val intent = intent
                // An activity opened with URI data removes its task as well and flags the
                // presenter so onDestroy can clear that flag.
                if (intent?.data != null) {
                    presenter.exitAndRemoveTask = true
                    finishAndRemoveTask()
                } else {
                    finish()
                }
            }

            // Top-level sections return to start in one step rather than popping one entry at a
            // time.
            canPop -> {
                when (navController.currentDestination?.id) {
                    R.id.news,
                    R.id.child_categories,
                    R.id.channels_page,
                    R.id.sports_page,
                    R.id.discover_entry -> navController.popBackStack(R.id.start, false)

                    // Search returns to start only when profiles are enabled for the user;
                    // otherwise it pops one entry.
                    R.id.search -> if (userStore.getUser().profilesEnabled) navController.popBackStack(R.id.start, false) else navController.popBackStack()

                    else -> navController.popBackStack()
                }
            }

            else -> super.onBackPressed()
        }
    }

    override fun showLoading() {
        // Navigates to the channels page.
        navController.navigate(R.id.channels_page)
    }

    override fun openCdpPage(assetId: String, tab: CdpPageTab?) {
        // Opens the CDP screen for the asset, passing the optional tab through.
        CdpLauncher.launch(this, assetId, tab = tab)
    }

    /**
     * Launches the player for the asset with a panel source built from the root path.
     */
    override fun openUrl(assetId: String) {
        playerLauncher.launch(
            context = this,
            assetId = assetId,
            pagePanelSource = PagePanelSource.fromPath("/")
        )
    }

    /**
     * Launches the player with a fixed panel source describing the news page.
     */
    override fun showMessage(videoId: String) {
        playerLauncher.launch(
            context = this,
            assetId = videoId,
            pagePanelSource = PagePanelSource(
                "",
                "news",
                getString(R.string.news_page__title),
                "/news",
                null
            )
        )
    }

    override fun hideLoading() {
        // Navigates to discover_entry and then to clips, so clips sits above the discover entry on
        // the back stack.
        navController.navigate(R.id.discover_entry)
        navController.navigate(R.id.clips)
    }

    /**
     * Builds the stack discover_entry, discover_pages, content_page so back from the content page
     * returns through the discover screens; the page has an empty title and the given id.
     */
    override fun showError(pageId: String) {
        navController.navigate(R.id.discover_entry)
        navController.navigate(R.id.discover_pages)
        navController.navigate(
            R.id.content_page,
            DiscoverPagesFragmentDirections.actionToContentPage()
                .setType(PageType.REGULAR_PAGE.name)
                .setTitle("")
                .setId(pageId)
                .arguments
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        // Clears the presenter's reference so it does not keep this destroyed activity.
        presenter.view = null

        val intent = intent
        // Resets the flag set by the task-removing exit in onBackPressed.
        if (presenter.exitAndRemoveTask && intent?.data != null) {
            presenter.exitAndRemoveTask = false
            Timber.d("handleExitAndRemoveTask - done")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored as the activity's intent so later reads of intent, such as in onBackPressed and
        // onDestroy, see the newest one.
        this.intent = intent
        // Identity check against a static field: the same Intent object is processed only once,
        // even by a new instance of this activity.
        if (lastHandledIntent === intent) return
        lastHandledIntent = intent

        val doesIntentScheme =
            intent.data?.scheme?.isNotBlank() == true
        if (doesIntentScheme) {
            pendingDeepLinkUri = intent.data
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        animator?.end()
        presenter.onPause()
    }

    /**
     * Runs whenever the menu is prepared, reapplying visibility, click listeners and profile
     * details from the latest view-model values.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        val isVisible = toolbarViewModel.toolbarState.value?.showProfileMenu == true
        updateMenuVisibility(isVisible)

        // Both menu items are assumed to exist; findItem returning null here would throw.
        menu.findItem(R.id.logged_in_menu_item).actionView?.setOnClickListener(MyAccountClickListener(this, 0))
        menu.findItem(R.id.logged_out_menu_item).actionView?.setOnClickListener(MyAccountClickListener(this, 1))

        val user = bottomNavigationViewModel.userStore.getUser()
        val selectedProfile =
            extractProfile(bottomNavigationViewModel.profileState.value)
        val notificationCount =
            notificationCenterViewModel.unreadNotificationsCount.value as Int? ?: 0

        updateProfileMenu(user, selectedProfile, notificationCount)

        return true
    }

    override fun onResume() {
        super.onResume()

        val isTabletDevice = isTablet()
        // Automatic notification enabling is attempted only on phones.
        if (!isTabletDevice) {
            notificationSettingsService.autoEnableNotificationsOnce()
        }

        // Reloads config and modal messages on every resume, passing whether the Play Store is
        // installed.
        bottomNavigationViewModel.loadConfigAndModalMessages(AndroidUtils.isPlayStoreInstalled(this))

        bottomNavigationViewModel.fetchActiveProfile()

        // Processes the stored URI once and clears it so a later resume does not repeat it.
        pendingDeepLinkUri?.let { uri ->
            processUriScheme(uri)
            pendingDeepLinkUri = null
        }

        // Relies on the view bound in onCreate; the prompt checks its own conditions.
        presenter.view!!.showRatingPrompt()

        val user = presenter.userStore.getUser()
        if (user.isNotEmpty()) {
            Timber.d("User Id: %s", user.userId.id)
        } else {
            Timber.d("User Id: no user logged in")
        }

        // Cedexis is started with zone and customer ids read from integer resources.
        cedexis.start(
            resources.getInteger(R.integer.cedexis_zone_id),
            resources.getInteger(R.integer.cedexis_customer_id)
        )
    }

    override fun onStart() {
        Timber.d("onStart")
        super.onStart()
        val intent = Intent(this, RenoService::class.java)
        // Binding here and unbinding in onStop limits the RenoService connection to the visible
        // period.
        bindService(intent, renoServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        Timber.d("onStop")
        // The progress background is hidden before stopping so it is not shown when the activity
        // returns.
        binding.progressLayout.backgroundView.hide()
        super.onStop()
        unbindService(renoServiceConnection)
    }

    override fun openDeepLink(deepLink: DeepLink) {
        // The when expression must cover every DeepLink subtype; each maps a different id field to
        // the program asset id.
        val intent = when (deepLink) {
            is DeepLink.Episode -> CdpLauncher.createIntent(
                this,
                CdpLauncher.LaunchParams(
                    programAssetId = deepLink.seriesId,
                    deepLink = deepLink
                )
            )

            is DeepLink.News -> CdpLauncher.createIntent(
                this,
                CdpLauncher.LaunchParams(
                    programAssetId = deepLink.nid,
                    deepLink = deepLink
                )
            )

            is DeepLink.Series -> CdpLauncher.createIntent(
                this,
                CdpLauncher.LaunchParams(
                    programAssetId = deepLink.assetId,
                    deepLink = deepLink
                )
            )
        }

        startActivity(intent)
    }

    /**
     * Holds the current collector so a reconnection cancels the old one before starting another.
     */
    private var renoCollectorJob: Job? = null

    /**
     * Reacts to account notifications from RenoService while bound.
     */
    private val renoServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            (service as? RenoServiceBinder)?.let { binder ->
                renoCollectorJob?.cancel()
                renoCollectorJob = lifecycleScope.launch {
                    // The loop runs only while at least STARTED, is cancelled on stop and restarts
                    // when started again.
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        for (notification in binder.renoService.notifications) {
                            Timber.d("Received RENO event: ${notification.type}")
                            // SUBSCRIPTION_CHANGED opens profile management or returns to start;
                            // PROFILES_CHANGED reloads the active profile; LOGOUT_ALL logs out;
                            // other types are only logged.
                            when (notification.type) {
                                "SUBSCRIPTION_CHANGED" -> {
                                    if (isWelneVikBuild && bottomNavigationViewModel.userStore.getUser().profilesEnabled) {
                                        startActivity(ManageProfilesActivity.createIntent(this@BottomNavigationActivity, null))
                                    } else {
                                        // Single-top avoids stacking a second start destination
                                        // when it is already on top.
                                        navController.navigate(
                                            R.id.start,
                                            null,
                                            NavOptions.Builder().setLaunchSingleTop(true).build()
                                        )
                                    }
                                }
                                "PROFILES_CHANGED" -> bottomNavigationViewModel.fetchActiveProfile()
                                "LOGOUT_ALL" -> bottomNavigationViewModel.logout()
                            }
                        }
                    }
                }
            }
        }

        // Disconnection is not handled; the collector job stays until it is cancelled on the next
        // connection or with the lifecycle.
        override fun onServiceDisconnected(arg0: ComponentName) {
        }
    }

    companion object {
        /**
         * Kept in the companion so the last handled intent outlives individual activity instances.
         */
        internal var lastHandledIntent: Intent? = null
    }
}
