package app.di.definitions

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat
import com.apollographql.apollo3.ApolloClient
import com.google.gson.Gson
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.Inbox
import com.urbanairship.messagecenter.MessageCenter
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.activation.ActivationService
import se.tv4.tv4play.api.clientgateway.ChildProfilesConfigurationApi
import se.tv4.tv4play.api.clientgateway.LandingPageTrailerApi
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.clientgateway.impl.PageApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PanelApiImpl
import se.tv4.tv4play.api.messages.ServiceMessageServiceImpl
import se.tv4.tv4play.api.messages.ServiceMessagesRestApi
import se.tv4.tv4play.api.messages.ServiceMessagesService
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.api.storage.MessageStore
import se.tv4.tv4play.api.storage.NotificationStore
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.vote.impl.VoteRestApi
import se.tv4.tv4play.app.ActivityNavigatorFactory
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.di.BusEventModule
import se.tv4.tv4play.di.HttpClientModule
import se.tv4.tv4play.di.ImagingModule
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.image.impl.GlideImageLoader
import se.tv4.tv4play.services.message.MessagesToShowUseCase
import se.tv4.tv4play.services.message.impl.MessagesToShowUseCaseImpl
import se.tv4.tv4play.services.notification.AirshipInboxService
import se.tv4.tv4play.services.notification.NotificationsInitializer
import se.tv4.tv4play.services.notification.impl.AirshipNotificationSettingsService
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.vote.VoteTrackingState
import se.tv4.tv4play.ui.common.message.banner.MessageBannerViewModel
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.AutomaticOpenConfirmViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVoteSuccessViewModel
import se.tv4.tv4play.ui.mobile.main.MainPresenter
import se.tv4.tv4play.ui.mobile.myaccount.MyAccountMenuViewModel
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterViewModel
import se.tv4.tv4play.ui.mobile.myaccount.settings.AccountSettingsViewModel
import se.tv4.tv4play.ui.mobile.navigation.ActivityNavigator
import se.tv4.tv4play.ui.mobile.navigation.NavigatorFactory
import se.tv4.tv4play.ui.mobile.page.ContentPageUrlLauncher
import se.tv4.tv4play.ui.mobile.page.MobileContentPageViewModel
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationViewModel
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingViewModel
import se.tv4.tv4play.ui.tv.myaccount.account.AccountInfoViewModel
import se.tv4.tv4play.ui.tv.mylist.MyListViewModel
import se.tv4.tv4play.ui.tv.player.voting.PlayerPollViewModel
import se.tv4.tv4play.ui.tv.player.voting.SurveyResultListViewModel

// Koin definition factories, selected by index.
class DefinitionLambda(
    @JvmField val index: Int,
) : Function2<Scope, ParametersHolder, Any?> {
    /**
     * index picks the definition; any value outside 0–28, negative included, falls into the else
     * branch and builds a SurveyResultListViewModel rather than failing. [scope] is the Koin scope and
     * [parameters] the caller-supplied parameters, which only branch 16 reads. The `as` casts throw
     * ClassCastException if an object of another type comes back.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any =
        when (index) {
            0 -> {
                // Resolved with the boxed Integer class so the Koin key matches the registration.
                val imageLoadTimeout =
                    (scope.get<Any>(Int::class.javaObjectType.kotlin, ImagingModule.imageLoadTimeoutQualifier) as Number).toInt()
                // Passed second, after the timeout; GlideImageLoader takes the Int first and the
                // cache second.
                val cache = scope.get<Any>(RemoteConfigCache::class, null) as RemoteConfigCache
                GlideImageLoader(imageLoadTimeout, cache)
            }

            1 -> {
                val service = scope.get<Any>(ActivationService::class, null) as ActivationService
                val api = scope.get<Any>(AuthApi::class, null) as AuthApi
                val action = scope.get<Any>(SetUserAction::class, null) as SetUserAction
                // This is the same bus qualifier branch 10 uses, so both view models get whichever
                // EventBus is registered under that key and not the default one.
                val bus = scope.get<Any>(EventBus::class, BusEventModule.accountServiceBusEventQualifier) as EventBus
                ActivationViewModel(service, api, action, bus) { SystemClock.elapsedRealtime() }
            }

            2 -> {
                val api = scope.get<Any>(LandingPageTrailerApi::class, null) as LandingPageTrailerApi
                LoginLandingViewModel(api)
            }

            3 -> {
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                MainPresenter(store)
            }

            4 -> {
                "8.9.0"
            }

            5 -> {
                (scope.get<Any>(RemoteConfigCache::class, null) as RemoteConfigCache).currentConfig()
            }

            6 -> {
                val context = scope.get<Any>(Context::class, null) as Context
                TV4BuildConfig(context)
            }

            7 -> {
                val urlConfig = scope.get<Any>(UrlConfig::class, null) as UrlConfig
                // Service messages go through the plain HTTP client, while the vote API in branch
                // 25 uses the authenticated one.
                val okHttpClient = scope.get<Any>(OkHttpClient::class, HttpClientModule.httpClientQualifier) as OkHttpClient
                val gson = scope.get<Any>(Gson::class, null) as Gson
                // Retrofit's baseUrl rejects a URL whose path does not end in '/', so
                // serviceMessagesUrl must end with one or building this definition throws.
                val restApi: ServiceMessagesRestApi? =
                    Retrofit
                        .Builder()
                        .client(okHttpClient)
                        .baseUrl(urlConfig.serviceMessagesUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build()
                        .create(ServiceMessagesRestApi::class.java)

                // The !! turns a null from create into a NullPointerException here, while this
                // definition is being built, rather than later inside the service.
                ServiceMessageServiceImpl(restApi!!)
            }

            8 -> {
                val cache = scope.get<Any>(RemoteConfigCache::class, null) as RemoteConfigCache
                val service = scope.get<Any>(ServiceMessagesService::class, null) as ServiceMessagesService
                val store = scope.get<Any>(MessageStore::class, null) as MessageStore
                val shared = (scope.get<Any>(EngineeringSettingsStore::class, null) as EngineeringSettingsStore).shared
                MessagesToShowUseCaseImpl(cache, service, store, shared)
            }

            9 -> {
                val messagesToShowUseCase = scope.get<Any>(MessagesToShowUseCase::class, null) as MessagesToShowUseCase
                MessageBannerViewModel(messagesToShowUseCase)
            }

            10 -> {
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                val logoutAction = scope.get<Any>(LogoutAction::class, null) as LogoutAction
                val logoutAllAction = scope.get<Any>(LogoutAllAction::class, null) as LogoutAllAction
                val api = scope.get<Any>(UserApi::class, null) as UserApi
                val urlConfig = scope.get<Any>(UrlConfig::class, null) as UrlConfig
                val bus = scope.get<Any>(EventBus::class, BusEventModule.accountServiceBusEventQualifier) as EventBus
                AccountInfoViewModel(store, logoutAction, logoutAllAction, api, urlConfig, bus)
            }

            11 -> {
                val api = scope.get<Any>(UserApi::class, null) as UserApi
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                MyAccountMenuViewModel(store, api)
            }

            12 -> {
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                val api = scope.get<Any>(UserApi::class, null) as UserApi
                AccountSettingsViewModel(store, api)
            }

            13 -> {
                val context = scope.get<Any>(Context::class, null) as Context
                val api = scope.get<Any>(UserApi::class, null) as UserApi
                val authService = scope.get<Any>(AuthService::class, null) as AuthService
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                val childProfilesConfigurationApi =
                    scope.get<Any>(ChildProfilesConfigurationApi::class, null) as ChildProfilesConfigurationApi
                // Read once here and passed as a fixed Boolean, so the view model keeps the value
                // from the moment it was created.
                val tablet = context.isTablet()
                val trackingManager = scope.get<Any>(TrackingManager::class, null) as TrackingManager
                ManageProfilesViewModel(api, authService, store, childProfilesConfigurationApi, tablet, trackingManager)
            }

            14 -> {
                val api = scope.get<Any>(UserApi::class, null) as UserApi
                MyListViewModel(api)
            }

            15 -> {
                // The scope itself is handed over, so the factory keeps the scope after this call
                // returns.
                ActivityNavigatorFactory(scope, 1)
            }

            16 -> {
                // The navigator is built for one specific Activity, so the Activity is read from
                // the caller's parameters, and not from the scope; a request without it cannot
                // reach create.
                val activity = parameters.elementAt(0, Activity::class) as Activity
                val navigator: ActivityNavigator? =
                    (scope.get<Any>(NavigatorFactory::class, null) as NavigatorFactory).createNavigator(activity)
                // The !! throws NullPointerException when create returns null, so this definition
                // never hands out a null navigator.
                navigator!!
            }

            17 -> {
                val context = scope.get<Any>(Context::class, null) as Context
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                val notificationStore = scope.get<Any>(NotificationStore::class, null) as NotificationStore
                // Built from the resolved Context on each run of this definition rather than
                // resolved from the scope.
                val notificationManagerCompat = NotificationManagerCompat.from(context)
                // UAirship.shared() needs Airship to have been taken off already, so this
                // definition must not be resolved before that happens.
                val airship = UAirship.shared()
                AirshipNotificationSettingsService(store, notificationStore, notificationManagerCompat, airship)
            }

            18 -> {
                // MessageCenter.shared() depends on Airship being set up in the same way; the
                // service receives only the inbox, not the MessageCenter.
                val inbox: Inbox = MessageCenter.shared().inbox
                AirshipInboxService(inbox)
            }

            19 -> {
                val airship = UAirship.shared()
                val messageCenter = MessageCenter.shared()
                val trackingManager = scope.get<Any>(TrackingManager::class, null) as TrackingManager
                NotificationsInitializer(airship, messageCenter, trackingManager)
            }

            20 -> {
                val inboxService = scope.get<Any>(AirshipInboxService::class, null) as AirshipInboxService
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                NotificationCenterViewModel(store, inboxService)
            }

            21 -> {
                val context = scope.get<Any>(Context::class, null) as Context
                // The string must match the name the ApolloClient was registered under; branch 24
                // repeats the same literal, so a rename has to change both.
                val qualifier: StringQualifier = named("gatewayApiClient")
                val gatewayApiClient = scope.get<Any>(ApolloClient::class, qualifier) as ApolloClient
                val tablet = context.isTablet()
                PageApiImpl(gatewayApiClient, tablet)
            }

            22 -> {
                ContentPageUrlLauncher()
            }

            23 -> {
                val context = scope.get<Any>(Context::class, null) as Context
                val pageApi = scope.get<Any>(PageApi::class, null) as PageApi
                val panelApi = scope.get<Any>(PanelApi::class, null) as PanelApi
                val personalizedMediaApi = scope.get<Any>(PersonalizedMediaApi::class, null) as PersonalizedMediaApi
                // FavoritesService is resolved twice, here and for myListService; both arguments
                // get whatever the scope returns for that same key.
                val favoritesService = scope.get<Any>(FavoritesService::class, null) as FavoritesService
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                val trackingManager = scope.get<Any>(TrackingManager::class, null) as TrackingManager
                val myListService = scope.get<Any>(FavoritesService::class, null) as FavoritesService
                val globalState = scope.get<Any>(GlobalStateService::class, null) as GlobalStateService
                MobileContentPageViewModel(
                    pageApi,
                    panelApi,
                    personalizedMediaApi,
                    favoritesService,
                    store,
                    trackingManager,
                    myListService,
                    globalState,
                    { context },
                    { System.currentTimeMillis() },
                )
            }

            24 -> {
                val qualifier: StringQualifier = named("gatewayApiClient")
                val gatewayApiClient = scope.get<Any>(ApolloClient::class, qualifier) as ApolloClient
                PanelApiImpl(gatewayApiClient)
            }

            25 -> {
                // The vote API uses the authenticated client, unlike service messages in branch 7.
                val okHttpClient =
                    scope.get<Any>(OkHttpClient::class, HttpClientModule.authenticatedHttpClientQualifier) as OkHttpClient
                val baseUrl = (scope.get<Any>(UrlConfig::class, null) as UrlConfig).voteUrl
                // This converter is made with GsonConverterFactory.create(), which builds its own
                // default Gson instead of using the injected one from branch 7, so settings on
                // that instance do not apply to vote responses. The voteUrl path must end in '/'
                // for the same Retrofit reason as in branch 7.
                val restApi: VoteRestApi =
                    Retrofit
                        .Builder()
                        .client(okHttpClient)
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(VoteRestApi::class.java)
                // The Retrofit-generated proxy itself is the VoteRestApi this definition provides.
                restApi
            }

            26 -> {
                val pollService = scope.get<Any>(PollService::class, null) as PollService
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                val pollStore = scope.get<Any>(PollStore::class, null) as PollStore
                val trackingState = scope.get<Any>(VoteTrackingState::class, null) as VoteTrackingState
                val trackingManager = scope.get<Any>(TrackingManager::class, null) as TrackingManager
                EliminationVoteSuccessViewModel(pollService, store, pollStore, trackingState, trackingManager)
            }

            27 -> {
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                val pollStore = scope.get<Any>(PollStore::class, null) as PollStore
                AutomaticOpenConfirmViewModel(store, pollStore)
            }

            28 -> {
                val pollService = scope.get<Any>(PollService::class, null) as PollService
                val pollStore = scope.get<Any>(PollStore::class, null) as PollStore
                val store = scope.get<Any>(UserStore::class, null) as UserStore
                PlayerPollViewModel(pollService, pollStore, store)
            }

            else -> {
                val pollService = scope.get<Any>(PollService::class, null) as PollService
                SurveyResultListViewModel(pollService)
            }
        }
}
