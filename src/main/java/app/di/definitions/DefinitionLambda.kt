/*
 * Builds the objects behind Koin definitions on demand. Each DefinitionLambda is fixed to one
 * index, and when Koin invokes it with a scope and parameters, the when on that index picks which
 * object to construct. Most branches resolve their collaborators from the same scope by type, some
 * also by qualifier, and pass them to a constructor, so every lookup must already be registered in
 * that scope or the invocation throws. A few branches take values from outside Koin: Retrofit
 * clients built in place, the Airship SDK's shared singletons, clock lambdas, and the Activity
 * carried in the caller's parameters. The class holds no state besides index and caches nothing,
 * so whether a result is reused depends on how Koin registered the definition.
 */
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
     * [parameters] the caller-supplied parameters, which only branch 16 reads. The typed lookups throw
     * ClassCastException if an object of another type comes back.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Any =
        when (index) {
            // The lookup is cast to Number rather than Int, so any numeric value stored under the
            // qualifier is accepted and toInt narrows it. For example, a Long 5000 stays 5000 and
            // a Double 2.9 becomes 2.
            0 -> {
                // Resolved with the boxed Integer class so the Koin key matches the registration.
                val imageLoadTimeout =
                    (scope.get<Any>(Int::class.javaObjectType.kotlin, ImagingModule.imageLoadTimeoutQualifier) as Number).toInt()
                // Unqualified lookup. Whatever single RemoteConfigCache the scope resolves is
                // shared with the other branches that read it (5 and 8).
                val cache = scope.get<RemoteConfigCache>()
                GlideImageLoader(imageLoadTimeout, cache)
            }

            1 -> {
                val service = scope.get<ActivationService>()
                val api = scope.get<AuthApi>()
                val action = scope.get<SetUserAction>()
                // The qualifier is part of the lookup key, so this resolves only the EventBus
                // registered under accountServiceBusEventQualifier. That is the same bus branch 10
                // hands to AccountInfoViewModel, not an unqualified one.
                val bus = scope.get<EventBus>(BusEventModule.accountServiceBusEventQualifier)
                // The clock is passed as a lambda, so the view model samples time whenever it
                // calls it. elapsedRealtime counts from boot and is not moved by wall-clock
                // changes, which suits measuring intervals.
                ActivationViewModel(service, api, action, bus) { SystemClock.elapsedRealtime() }
            }

            2 -> {
                val api = scope.get<LandingPageTrailerApi>()
                LoginLandingViewModel(api)
            }

            3 -> {
                val store = scope.get<UserStore>()
                MainPresenter(store)
            }

            // Returns a fixed string literal. Callers get it typed as Any and must know from the
            // registration that it is a String.
            4 -> {
                "8.9.0"
            }

            5 -> {
                // currentConfig is read once, when this definition runs. The returned value is
                // whatever the cache holds at that moment, not a live view of later updates.
                scope.get<RemoteConfigCache>().currentConfig()
            }

            6 -> {
                val context = scope.get<Context>()
                // The Context comes from the scope, so this depends on a Context having been
                // registered there, typically the application context.
                TV4BuildConfig(context)
            }

            7 -> {
                val urlConfig = scope.get<UrlConfig>()
                // This uses the client registered under httpClientQualifier. Branch 25 instead
                // takes the authenticated client, so service-message requests go through a
                // different OkHttpClient than vote requests.
                val okHttpClient = scope.get<OkHttpClient>(HttpClientModule.httpClientQualifier)
                val gson = scope.get<Gson>()
                // Retrofit generates an implementation of the interface from its annotations.
                // Paths resolve against serviceMessagesUrl, and bodies are converted with the Gson
                // instance from the scope, so its registered adapters apply.
                val restApi: ServiceMessagesRestApi? =
                    Retrofit
                        .Builder()
                        .client(okHttpClient)
                        .baseUrl(urlConfig.serviceMessagesUrl)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build()
                        .create(ServiceMessagesRestApi::class.java)

                ServiceMessageServiceImpl(restApi!!)
            }

            8 -> {
                val cache = scope.get<RemoteConfigCache>()
                val service = scope.get<ServiceMessagesService>()
                val store = scope.get<MessageStore>()
                // Only the shared property of the settings store is passed on, not the store
                // itself.
                val shared = scope.get<EngineeringSettingsStore>().shared
                MessagesToShowUseCaseImpl(cache, service, store, shared)
            }

            9 -> {
                // This depends on the MessagesToShowUseCase binding, which branch 8 can satisfy
                // when registered under that interface.
                val messagesToShowUseCase = scope.get<MessagesToShowUseCase>()
                MessageBannerViewModel(messagesToShowUseCase)
            }

            10 -> {
                val store = scope.get<UserStore>()
                val logoutAction = scope.get<LogoutAction>()
                val logoutAllAction = scope.get<LogoutAllAction>()
                val api = scope.get<UserApi>()
                val urlConfig = scope.get<UrlConfig>()
                // The same qualified bus as branch 1, so events posted by one of these view models
                // can reach the other.
                val bus = scope.get<EventBus>(BusEventModule.accountServiceBusEventQualifier)
                AccountInfoViewModel(store, logoutAction, logoutAllAction, api, urlConfig, bus)
            }

            11 -> {
                val api = scope.get<UserApi>()
                val store = scope.get<UserStore>()
                MyAccountMenuViewModel(store, api)
            }

            12 -> {
                val store = scope.get<UserStore>()
                val api = scope.get<UserApi>()
                AccountSettingsViewModel(store, api)
            }

            13 -> {
                val context = scope.get<Context>()
                val api = scope.get<UserApi>()
                val authService = scope.get<AuthService>()
                val store = scope.get<UserStore>()
                val childProfilesConfigurationApi =
                    scope.get<ChildProfilesConfigurationApi>()
                // The tablet flag is computed once here from the Context and handed over as a
                // plain Boolean. The view model never sees the Context itself.
                val tablet = context.isTablet()
                val trackingManager = scope.get<TrackingManager>()
                ManageProfilesViewModel(api, authService, store, childProfilesConfigurationApi, tablet, trackingManager)
            }

            14 -> {
                val api = scope.get<UserApi>()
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
                // createNavigator is typed to allow null. The !! below turns a null into a
                // NullPointerException thrown out of this factory, so Koin callers never receive a
                // null navigator.
                val navigator: ActivityNavigator? =
                    scope.get<NavigatorFactory>().createNavigator(activity)
                navigator!!
            }

            17 -> {
                val context = scope.get<Context>()
                val store = scope.get<UserStore>()
                val notificationStore = scope.get<NotificationStore>()
                // NotificationManagerCompat wraps the system notification service for the given
                // Context. It is created here on each invocation, not resolved from the scope.
                val notificationManagerCompat = NotificationManagerCompat.from(context)
                // The Airship instance comes from the SDK's process-wide singleton, not from Koin.
                // Scope overrides therefore cannot replace it; only the other three arguments can
                // be swapped.
                val airship = UAirship.shared()
                AirshipNotificationSettingsService(store, notificationStore, notificationManagerCompat, airship)
            }

            18 -> {
                // The inbox is read from the Message Center singleton at construction time. The
                // service holds that Inbox object rather than looking it up again later.
                val inbox: Inbox = MessageCenter.shared().inbox
                AirshipInboxService(inbox)
            }

            19 -> {
                // Both Airship objects come from SDK singletons, and only the TrackingManager is
                // resolved through Koin.
                val airship = UAirship.shared()
                val messageCenter = MessageCenter.shared()
                val trackingManager = scope.get<TrackingManager>()
                NotificationsInitializer(airship, messageCenter, trackingManager)
            }

            20 -> {
                // The inbox service is resolved by its concrete type AirshipInboxService, so the
                // registration must use that type, as branch 18's result would if bound directly.
                val inboxService = scope.get<AirshipInboxService>()
                val store = scope.get<UserStore>()
                NotificationCenterViewModel(store, inboxService)
            }

            21 -> {
                val context = scope.get<Context>()
                // The qualifier is matched by exact string. It must equal the name used where the
                // gateway ApolloClient is registered, and branch 24 repeats the same literal.
                val qualifier: StringQualifier = named("gatewayApiClient")
                val gatewayApiClient = scope.get<ApolloClient>(qualifier)
                val tablet = context.isTablet()
                PageApiImpl(gatewayApiClient, tablet)
            }

            22 -> {
                ContentPageUrlLauncher()
            }

            23 -> {
                // The Context is captured here and later supplied through the { context } lambda.
                // The view model receives a provider rather than the Context value.
                val context = scope.get<Context>()
                val pageApi = scope.get<PageApi>()
                val panelApi = scope.get<PanelApi>()
                val personalizedMediaApi = scope.get<PersonalizedMediaApi>()
                val favoritesService = scope.get<FavoritesService>()
                val store = scope.get<UserStore>()
                val trackingManager = scope.get<TrackingManager>()
                val myListService = scope.get<FavoritesService>()
                val globalState = scope.get<GlobalStateService>()
                // Arguments are positional and follow the constructor's order. The last two are
                // providers: the captured Context and a wall-clock reader based on
                // currentTimeMillis, which, unlike branch 1's clock, moves if the device time is
                // changed.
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
                // Same named gateway client as branch 21, so page and panel requests share one
                // ApolloClient if it is registered as a single.
                val qualifier: StringQualifier = named("gatewayApiClient")
                val gatewayApiClient = scope.get<ApolloClient>(qualifier)
                PanelApiImpl(gatewayApiClient)
            }

            // Uses the authenticated client, so vote requests carry whatever the authenticated
            // OkHttpClient adds, unlike the service-message client in branch 7.
            25 -> {
                val okHttpClient =
                    scope.get<OkHttpClient>(HttpClientModule.authenticatedHttpClientQualifier)
                // voteUrl becomes the Retrofit base URL. Retrofit rejects a base URL whose path
                // does not end in a slash, so a misconfigured value fails here at build time.
                val baseUrl = scope.get<UrlConfig>().voteUrl
                val restApi: VoteRestApi =
                    Retrofit
                        .Builder()
                        .client(okHttpClient)
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(VoteRestApi::class.java)
                // The raw Retrofit interface is returned without a service wrapper, unlike branch
                // 7.
                restApi
            }

            26 -> {
                val pollService = scope.get<PollService>()
                val store = scope.get<UserStore>()
                val pollStore = scope.get<PollStore>()
                val trackingState = scope.get<VoteTrackingState>()
                val trackingManager = scope.get<TrackingManager>()
                // PollStore and VoteTrackingState are resolved by type, so this view model shares
                // them with any other definition that resolves the same bindings.
                EliminationVoteSuccessViewModel(pollService, store, pollStore, trackingState, trackingManager)
            }

            27 -> {
                val store = scope.get<UserStore>()
                val pollStore = scope.get<PollStore>()
                // Reads only the user and poll stores; no poll service or tracking is involved.
                AutomaticOpenConfirmViewModel(store, pollStore)
            }

            28 -> {
                val pollService = scope.get<PollService>()
                val pollStore = scope.get<PollStore>()
                val store = scope.get<UserStore>()
                // Same PollService and PollStore lookups as branch 26, so both view models work
                // against the same instances if those are registered as singles.
                PlayerPollViewModel(pollService, pollStore, store)
            }

            else -> {
                // Unlike every other branch, this one is reached by any index not listed above, so
                // a wrong index silently yields this view model.
                val pollService = scope.get<PollService>()
                SurveyResultListViewModel(pollService)
            }
        }
}
