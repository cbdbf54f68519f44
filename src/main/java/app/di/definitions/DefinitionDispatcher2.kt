/*
 * Builds one object per Koin definition: a dispatcher constructed with an index resolves that
 * object's dependencies from the scope passed to invoke and returns the new instance as Any. The
 * only state read is the Koin scope, so if any required type has no definition there, the get call
 * fails while invoke runs. Several branches resolve abstractions, such as
 * PlayerConfigurationProvider, ClipsPageUseCase and OneTrustConsentManager, whose concrete classes
 * are constructed in other branches here. Device checks decide between TV and mobile variants,
 * whether a cast provider exists, and whether the player is told to use its limited-hardware path.
 */
package app.di.definitions

import android.content.Context
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.tv4.cc3.Options
import se.tv4.cc3.Sender
import se.tv4.nordicplayer.player.cast.CastProviderImpl
import se.tv4.nordicplayer.util.DecoderWarmup
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.ChannelApi
import se.tv4.tv4play.api.clientgateway.ChildProfilesConfigurationApi
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.PlayableAssetApi
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.featuretoggle.FeatureToggleCache
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.AdvertisingSettingsStore
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.api.storage.NotificationStore
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.startup.AppLifecycleJobLauncher
import se.tv4.tv4play.app.startup.AppLifecyclePostSplashJobLauncher
import se.tv4.tv4play.app.startup.TrackingInitializer
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.di.BusEventModule
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.ads.PollAdvertisingSettingsAction
import se.tv4.tv4play.services.clip.ClipsPageUseCase
import se.tv4.tv4play.services.clip.ClipsPageUseCaseImpl
import se.tv4.tv4play.services.consent.OneTrustConsentManager
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.endscreen.EndScreenService
import se.tv4.tv4play.services.message.MessagesToShowUseCase
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsImpl
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.ui.common.consent.OneTrustConsentViewModel
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.startup.SplashViewModel
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.util.device.isTvDevice
import se.tv4.tv4play.ui.mobile.clips.ClipsPageViewModel
import se.tv4.tv4play.ui.mobile.main.BottomNavigationViewModel
import se.tv4.tv4play.ui.mobile.player.PlayerActivity
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerViewModel
import se.tv4.tv4play.ui.mobile.player.cliplayer.list.ClipListViewModel
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import se.tv4.tv4play.ui.mobile.player.config.MobilePlayerConfigurationProvider
import se.tv4.tv4play.ui.mobile.player.endscreen.CountDownViewModel
import se.tv4.tv4play.ui.mobile.player.endscreen.NextClipViewModel
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.player.config.TVPlayerConfigurationProvider
import se.tv4.tv4play.ui.tv.player.endscreen.TvCountDownViewModel
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.add.ProfilesAddViewModel

/**
 * Each instance carries one [definitionIndex], and invoke builds that definition from the given
 * Koin scope and parameters. Ids 0 to 28 have their own branch. Every other id, negative or
 * larger, falls through to the last branch and builds a ProfilesAddViewModel. Adding a definition
 * therefore means adding a new numbered branch, not reusing the fallback.
 */
public class DefinitionDispatcher2(private val definitionIndex: Int) : Function2<Scope, ParametersHolder, Any> {
  /**
   * The result is typed Any, so the registering side decides which type each index is bound to.
   * The returned object must be assignable to that type or the lookup that casts it will fail.
   */
  override fun invoke(koinScope: Scope, parameters: ParametersHolder): Any {
    // The when is the return value. Each branch resolves its dependencies first and then evaluates
    // the constructor call as its last expression.
    return when (definitionIndex) {
      0 -> {
        val buildConfig = koinScope.get<TV4BuildConfig>()
        SifoTrackerClientImpl()
      }
      1 -> {
        val ctx = koinScope.get<Context>()
        val userStore = koinScope.get<UserStore>()
        val isTv = ctx.isTvDevice
        val applicationContext = ctx.applicationContext
        // The TV flag is computed once from the resolved context and passed in. The application
        // context is passed rather than the resolved one, so the tracker is not tied to a
        // shorter-lived context.
        val adobeAnalytics = AdobeAnalyticsImpl(userStore, isTv, applicationContext)
        // The provider wraps the freshly built implementation. Every invocation of this index
        // creates a new AdobeAnalyticsImpl as well as a new provider.
        AdobeAnalyticsProvider(adobeAnalytics)
      }
      2 -> {
        // The device id handed to the tracker is the clientName from ClientIdentity, read once
        // when this definition is built.
        val deviceId = koinScope.get<ClientIdentity>().clientName
        val userStore = koinScope.get<UserStore>()
        SnowplowTrackerImpl(deviceId, userStore)
      }
      3 -> {
        val userApi = koinScope.get<UserApi>()
        val userStore = koinScope.get<UserStore>()
        val logoutAction = koinScope.get<LogoutAction>()
        TvHubViewModel(userApi, userStore, logoutAction)
      }
      4 -> {
        val pageApi = koinScope.get<PageApi>()
        val panelApi = koinScope.get<PanelApi>()
        val cdpApi = koinScope.get<CdpApi>()
        // CoroutineScope(Dispatchers.Main) adds a plain Job, so a failing child coroutine cancels
        // the whole scope. Each invocation gets its own scope, not shared with other definitions.
        val scope = CoroutineScope(Dispatchers.Main)
        ClipsPageUseCaseImpl(pageApi, panelApi, cdpApi, scope)
      }
      5 -> {
        val context = koinScope.get<Context>()
        // No instance is constructed in this branch. The result is whatever
        // WorkManagerImpl.getInstance returns for the resolved context.
        WorkManagerImpl.getInstance(context)
      }
      6 -> {
        val userStore = koinScope.get<UserStore>()
        val userApi = koinScope.get<UserApi>()
        // The qualifier selects the account-service bus. An unqualified get would resolve a
        // different EventBus definition, or none at all.
        val bus = koinScope.get<EventBus>(BusEventModule.accountServiceBusEventQualifier)
        val messagesToShowUseCase = koinScope.get<MessagesToShowUseCase>()
        val loadRemoteConfigAction = koinScope.get<LoadRemoteConfigAction>()
        val logoutAction = koinScope.get<LogoutAction>()
        BottomNavigationViewModel(userStore, userApi, bus, messagesToShowUseCase,
            loadRemoteConfigAction, logoutAction)
      }
      7 -> {
        val userStore = koinScope.get<UserStore>()
        ToolbarViewModel(userStore)
      }
      8 -> {
        val pageApi = koinScope.get<PageApi>()
        // The use case is resolved through its interface type, so whichever definition Koin binds
        // to ClipsPageUseCase is injected here.
        val clipsPageUseCase = koinScope.get<ClipsPageUseCase>()
        ClipsPageViewModel(pageApi, clipsPageUseCase)
      }
      9 -> {
        val playerConfigurationProvider = koinScope.get<PlayerConfigurationProvider>()
        // As in the card player branch, this is a fresh Main-dispatcher scope with a plain Job,
        // owned by the object being built.
        val scope = CoroutineScope(Dispatchers.Main)
        CardPlayer(scope, playerConfigurationProvider)
      }
      10 -> {
        NavigatorViewModel()
      }
      11 -> {
        val cdpApi = koinScope.get<CdpApi>()
        PlayerEpisodesViewModel(cdpApi)
      }
      12 -> {
        val playerConfigurationProvider = koinScope.get<PlayerConfigurationProvider>()
        val scope = CoroutineScope(Dispatchers.Main)
        TrailerPlayer(scope, playerConfigurationProvider)
      }
      13 -> {
        // This needs a SavedStateHandle to be resolvable from this scope. Where none is supplied,
        // get throws and the view model is not built.
        val handle = koinScope.get<SavedStateHandle>()
        ClipPlayerViewModel(handle)
      }
      14 -> {
        // The same SavedStateHandle requirement applies here as for the clip player. The use case
        // again comes through its interface binding.
        val savedStateHandle = koinScope.get<SavedStateHandle>()
        val clipsPageUseCase = koinScope.get<ClipsPageUseCase>()
        ClipListViewModel(savedStateHandle, clipsPageUseCase)
      }
      15 -> {
        NextClipViewModel()
      }
      16 -> {
        CountDownViewModel()
      }
      17 -> {
        PlayerLauncher()
      }
      18 -> {
        val ctx = koinScope.get<Context>()
        // Uses the process-wide lifecycle, not one tied to an activity, so the cast provider
        // follows the app's foreground and background state.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        var castProvider: CastProviderImpl? = null
        // Casting is only offered on non-TV devices where the cast sender is supported
        if (!ctx.isTvDevice) {
          val context = ctx.applicationContext
          // The sender options combine the application context with PlayerActivity as the activity
          // class to use. Support is checked before any provider is created.
          val options = Options(context, PlayerActivity::class.java)
          if (Sender.isSupported(options)) {
            castProvider = CastProviderImpl(ctx, lifecycle)
          }
        }
        // A holder is returned in every case, and castProvider stays null in both exit paths. For
        // example, on a TV device, or on a phone where Sender.isSupported returns false, consumers
        // receive a holder wrapping null.
        CastProviderHolder(castProvider)
      }
      19 -> {
        val ctx = koinScope.get<Context>()
        // Exactly one of the two configuration providers is built, chosen by device type. Only the
        // mobile variant also receives the tablet flag.
        if (ctx.isTvDevice) {
            val buildConfig = koinScope.get<TV4BuildConfig>()
            val advertisingSettingsStore = koinScope.get<AdvertisingSettingsStore>()
            val playerSettingsStore = koinScope.get<PlayerSettingsStore>()
            val auth = koinScope.get<AuthService>()
            val clientIdentity = koinScope.get<ClientIdentity>()
            val remoteConfig = koinScope.get<RemoteConfigCache>()
            val engineeringSettingsStore = koinScope.get<EngineeringSettingsStore>()
            val userStore = koinScope.get<UserStore>()
            // The TV and mobile constructors take the same dependencies in different positions.
            // For example, the engineering settings store is sixth here but third for mobile, so
            // arguments cannot be copied between them by position.
            TVPlayerConfigurationProvider(advertisingSettingsStore, playerSettingsStore, auth,
                clientIdentity, remoteConfig, engineeringSettingsStore, userStore,
                buildConfig.versionName)
        } else {
          val advertisingSettingsStore = koinScope.get<AdvertisingSettingsStore>()
          val playerSettingsStore = koinScope.get<PlayerSettingsStore>()
          val engineeringSettingsStore = koinScope.get<EngineeringSettingsStore>()
          val auth = koinScope.get<AuthService>()
          val clientIdentity = koinScope.get<ClientIdentity>()
          val remoteConfig = koinScope.get<RemoteConfigCache>()
          val userStore = koinScope.get<UserStore>()
          val versionName = koinScope.get<TV4BuildConfig>().versionName
          // isTablet is evaluated once at build time, so a provider already built keeps this
          // value.
          val largeScreen = ctx.isTablet()
          MobilePlayerConfigurationProvider(advertisingSettingsStore, playerSettingsStore,
              engineeringSettingsStore, auth, clientIdentity, remoteConfig, userStore,
              largeScreen, versionName)
        }
      }
      20 -> {
        // The device list is read from the remote config cache at build time. An instance built
        // before the cache changes keeps the list it saw.
        val configuredDevices = koinScope.get<RemoteConfigCache>().config.noHwDrmDevices
        val noHwDrmDevices = configuredDevices as Iterable<*>
        // The flag is set for device models listed in the remote config or for releases below Android 10
        val isWeakHw = noHwDrmDevices.any { model -> (model as String?).equals(Build.MODEL, true) }
        val isLowMemory = Build.VERSION.SDK_INT < 29
        val playableAssetApi = koinScope.get<PlayableAssetApi>()
        val auth = koinScope.get<AuthService>()
        val userStore = koinScope.get<UserStore>()
        val channelApi = koinScope.get<ChannelApi>()
        val globalState = koinScope.get<GlobalStateService>()
        val playerConfigurationProvider = koinScope.get<PlayerConfigurationProvider>()
        // MainScope uses a SupervisorJob, so unlike the plain-Job scopes in other branches, one
        // failing child does not cancel the player's other coroutines.
        val scope = MainScope()
        val endScreenService = koinScope.get<EndScreenService>()
        val logoutAction = koinScope.get<LogoutAction>()
        // The two checks are passed as one flag. For example, a listed model on API 33 gives true
        // || false = true, and an unlisted model on API 28 gives false || true = true.
        PlayerViewModel(playableAssetApi, auth, userStore, channelApi, globalState,
            playerConfigurationProvider, scope, isWeakHw || isLowMemory, endScreenService,
            logoutAction)
      }
      21 -> {
        val context = koinScope.get<Context>()
        val appContext = context.applicationContext
        val decoderWarmup = DecoderWarmup()
        val crashLogger = koinScope.get<CrashLogger>()
        val trackingManager = koinScope.get<TrackingManager>()
        val userStore = koinScope.get<UserStore>()
        val notificationStore = koinScope.get<NotificationStore>()
        // The lambda captures the application context taken above, not the resolved context. The
        // initializer therefore only ever obtains the app-wide context.
        val provideContext = { appContext }
        val trackingInitializer = TrackingInitializer(trackingManager, userStore, notificationStore,
            provideContext)
        // TrackingManager and UserStore are resolved a second time for the launcher. Whether they
        // are the same instances given to TrackingInitializer depends on how Koin defines those
        // types.
        val launcherTrackingManager = koinScope.get<TrackingManager>()
        // Wrapping the warmup in a Runnable defers it. No decoder work happens while this
        // definition is built, only when the launcher runs the Runnable.
        val warmUpDecoders = Runnable { decoderWarmup.warmupDecoders() }
        @Suppress("UNCHECKED_CAST")
        val provideAppLifecycle = ValueFactory(7) as () -> Lifecycle
        val launcherUserStore = koinScope.get<UserStore>()
        AppLifecycleJobLauncher(crashLogger, trackingInitializer, launcherTrackingManager,
            warmUpDecoders, provideAppLifecycle, launcherUserStore)
      }
      22 -> {
        // The post-splash jobs run on an IO scope with a plain Job, created fresh for each
        // launcher built.
        val scope = CoroutineScope(Dispatchers.IO)
        val pollAdvertisingSettingsAction = koinScope.get<PollAdvertisingSettingsAction>()
        val flagProvider = koinScope.get<FeatureToggleCache>()
        val trackingManager = koinScope.get<TrackingManager>()
        @Suppress("UNCHECKED_CAST")
        val provideAppLifecycle = ValueFactory(6) as () -> Lifecycle
        AppLifecyclePostSplashJobLauncher(scope, pollAdvertisingSettingsAction, flagProvider,
            trackingManager, provideAppLifecycle)
      }
      23 -> {
        val loadRemoteConfigAction = koinScope.get<LoadRemoteConfigAction>()
        val remoteConfigCache = koinScope.get<RemoteConfigCache>()
        val oneTrustConsentManager = koinScope.get<OneTrustConsentManager>()
        // The splash view model also gets its own IO-dispatcher scope, separate from the one
        // created for the post-splash launcher.
        val scope = CoroutineScope(Dispatchers.IO)
        // The post-splash job launcher is resolved from the scope the view model was built from,
        // when the splash opens the app.
        SplashViewModel(loadRemoteConfigAction, remoteConfigCache, oneTrustConsentManager,
            scope) { koinScope.get<AppLifecyclePostSplashJobLauncher>() }
      }
      24 -> {
        TvCountDownViewModel()
      }
      25 -> {
        TvPlayerLauncher()
      }
      26 -> {
        val context = koinScope.get<Context>()
        // The consent manager is built from the resolved context as given. Unlike the tracking
        // branches, the application context is not taken first.
        OneTrustConsentManagerImpl(context)
      }
      27 -> {
        val oneTrustConsentManager = koinScope.get<OneTrustConsentManager>()
        val trackingManager = koinScope.get<TrackingManager>()
        // The consent view model receives the manager through its interface type. That binding is
        // satisfied by whatever definition Koin maps to OneTrustConsentManager.
        OneTrustConsentViewModel(oneTrustConsentManager, trackingManager)
      }
      28 -> {
        val userApi = koinScope.get<UserApi>()
        val authService = koinScope.get<AuthService>()
        val userStore = koinScope.get<UserStore>()
        val childProfilesApi = koinScope.get<ChildProfilesConfigurationApi>()
        val trackingManager = koinScope.get<TrackingManager>()
        // Five dependencies are resolved and passed in order. Any one missing from the scope makes
        // get throw before the view model exists.
        ProfilesViewModel(userApi, authService, userStore, childProfilesApi, trackingManager)
      }
      else -> {
        // Reached for any index outside 0 to 28. For example, 29, 100 and -1 all build a
        // ProfilesAddViewModel from the resolved UserStore.
        val userStore = koinScope.get<UserStore>()
        ProfilesAddViewModel(userStore)
      }
    }
  }
}
