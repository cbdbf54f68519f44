/*
 * Builds the objects that the dependency container asks for, choosing one builder by the index
 * fixed at construction. invoke receives a Scope and a ParametersHolder as untyped arguments,
 * casts them, and passes them to a local Scope extension function that resolves each constructor
 * dependency with get and returns the new instance. Account actions, remote config loading,
 * GraphQL clients, content APIs and TV or mobile view models are all built this way. Several
 * builders take the outputs of others, such as the gateway ApolloClient, RemoteConfigMapper or
 * ClearUserAction, so those must be resolvable in the same container when a builder runs.
 */
package unnamed

import android.content.Context
import android.os.SystemClock

import androidx.core.content.ContextCompat

import com.apollographql.apollo3.ApolloClient
import se.tv4.tv4play.ui.mobile.engineering.graphcall.EngineeringGraphCallInterceptor
import se.tv4.tv4play.ui.mobile.engineering.graphcall.EngineeringGraphCallLogService
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.apollographql.apollo3.network.ws.DefaultWebSocketEngine
import com.google.gson.Gson

import fi.welnevik.R

import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import okhttp3.OkHttpClient

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.ads.AdvertisingSettingsApi
import se.tv4.tv4play.api.ads.impl.AdvertisingSettingsApiImpl
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.clientgateway.impl.CdpApiImpl
import se.tv4.tv4play.api.clientgateway.impl.ChannelApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PanelApiImpl
import se.tv4.tv4play.api.featuretoggle.FeatureToggleCache
import se.tv4.tv4play.api.featuretoggle.impl.UnleashFeatureToggleCache
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.RemoteConfigStore
import se.tv4.tv4play.api.remoteconfig.WritableRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.FirebaseRemoteConfigApi
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapper
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.api.storage.AdvertisingSettingsStore
import se.tv4.tv4play.api.storage.AnalyticsSettingsStore
import se.tv4.tv4play.api.storage.AppRatingStore
import se.tv4.tv4play.api.storage.MessageStore
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.MobileLoginAction
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.account.impl.ClearUserActionImpl
import se.tv4.tv4play.services.account.impl.LogoutActionImpl
import se.tv4.tv4play.services.account.impl.LogoutAllActionImpl
import se.tv4.tv4play.services.account.impl.MobileLoginActionImpl
import se.tv4.tv4play.services.account.impl.SetUserActionImpl
import se.tv4.tv4play.services.ads.impl.PollAdvertisingSettingsActionImpl
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.menu.MenuService
import se.tv4.tv4play.services.menu.impl.MenuServiceImpl
import se.tv4.tv4play.services.message.MessagesToShowUseCase
import se.tv4.tv4play.services.notification.NotificationSettingsService
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction
import se.tv4.tv4play.services.remoteconfig.impl.LoadRemoteConfigActionImpl
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.vote.VoteTrackingState
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.util.device.DeviceClass
import se.tv4.tv4play.ui.common.util.device.isTvDevice
import se.tv4.tv4play.ui.common.util.device.DeviceConfig
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel
import se.tv4.tv4play.ui.mobile.web.ChromeTabsLauncher
import se.tv4.tv4play.ui.tv.allprograms.AllProgramsViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpMoreEpisodesViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpClipsViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpSimilarTitlesViewModel
import se.tv4.tv4play.ui.tv.menu.model.HubMenuViewModel
import se.tv4.tv4play.ui.tv.messages.modal.BaseTvHubViewModel
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel

import se.tv4.tv4play.di.BusEventModule.accountServiceBusEventQualifier
import se.tv4.tv4play.di.HttpClientModule.authenticatedHttpClientQualifier

// Koin definition bodies, selected by index.
class ServiceDefinitionFactory(@JvmField val definitionIndex: Int) : Function2<Any, Any, Any> {
    /**
     * value1 must be a Scope and value2 a ParametersHolder, otherwise the casts in the when below
     * throw ClassCastException. Each local function is an extension on Scope, so every get call
     * inside it resolves from the Scope passed in, not from a global container.
     */
    override fun invoke(value1: Any, value2: Any): Any {
        fun Scope.chromeTabsLauncher(holder: ParametersHolder): ChromeTabsLauncher {
            return ChromeTabsLauncher()
        }
        // MobileLoginAction is resolved here by its interface type. Whatever the container binds
        // to that type is what this view model receives, for example the object built by index 4.
        fun Scope.accountWebHostViewModel(holder: ParametersHolder): AccountWebHostViewModel {
            return AccountWebHostViewModel(get<MobileLoginAction>(), get<Gson>(), get<RemoteConfigCache>(), get<ClientIdentity>())
        }
        // The EventBus is fetched with the account-service qualifier, so logout events go on the
        // account bus rather than an unqualified one. Index 3 takes exactly the same five
        // dependencies, so a dependency change here usually belongs there too.
        fun Scope.logoutAction(holder: ParametersHolder): LogoutActionImpl {
            return LogoutActionImpl(get<AuthApi>(), get<TrackingManager>(), get<ClearUserAction>(), get<EventBus>(accountServiceBusEventQualifier), get<UserStore>())
        }
        fun Scope.logoutAllAction(holder: ParametersHolder): LogoutAllActionImpl {
            return LogoutAllActionImpl(get<AuthApi>(), get<TrackingManager>(), get<ClearUserAction>(), get<EventBus>(accountServiceBusEventQualifier), get<UserStore>())
        }
        // It uses the same qualified EventBus as the logout actions, so login and logout events
        // share one bus whenever that qualifier resolves to a single instance.
        fun Scope.mobileLoginAction(holder: ParametersHolder): MobileLoginActionImpl {
            return MobileLoginActionImpl(get<AuthApi>(), get<SetUserAction>(), get<EventBus>(accountServiceBusEventQualifier), get<TrackingManager>())
        }
        fun Scope.clearUserAction(holder: ParametersHolder): ClearUserActionImpl {
            val context = get<Context>()
            // isTvDevice is evaluated once, when the action is built, and passed in as a fixed
            // Boolean. The device class is not checked again later.
            return ClearUserActionImpl(get<UserStore>(), get<NotificationSettingsService>(), get<FeatureToggleCache>(), get<TrackingManager>(), context.isTvDevice)
        }
        // It takes the same dependencies as clearUserAction, including a TV flag read once from
        // the Context when the action is built.
        fun Scope.setUserAction(holder: ParametersHolder): SetUserActionImpl {
            val context = get<Context>()
            return SetUserActionImpl(get<UserStore>(), get<NotificationSettingsService>(), get<FeatureToggleCache>(), get<TrackingManager>(), context.isTvDevice)
        }
        fun Scope.advertisingSettingsApi(holder: ParametersHolder): AdvertisingSettingsApiImpl {
            return AdvertisingSettingsApiImpl(get<Context>())
        }
        fun Scope.pollAdvertisingSettingsAction(holder: ParametersHolder): PollAdvertisingSettingsActionImpl {
            return PollAdvertisingSettingsActionImpl(get<AdvertisingSettingsApi>(), get<AdvertisingSettingsStore>())
        }
        // The steps run in order on one builder, and build is called only after the server URL,
        // headers, engines and interceptor are all set. A step moved after build would not apply
        // to the client that is returned.
        fun Scope.apolloClient(holder: ParametersHolder): ApolloClient {
            val config = get<UrlConfig>()
            val builder = ApolloClient.Builder()
            builder.serverUrl(config.serverUrl)
            // Both feature-toggle headers are sent with the literal value "true" on every HTTP
            // request this client makes.
            builder.addHttpHeader("feature-toggle-include-sport-in-cw", "true")
            builder.addHttpHeader("feature-toggle-include-sportevents-in-endscreen-recommendations", "true")
            // One authenticated OkHttpClient backs both the HTTP engine and the WebSocket engine.
            // Anything that client adds to requests therefore applies to queries and to
            // subscriptions alike.
            val okHttpClient = get<OkHttpClient>(authenticatedHttpClientQualifier)
            builder.httpEngine(DefaultHttpEngine(okHttpClient))
            builder.webSocketEngine(DefaultWebSocketEngine(okHttpClient))
            // The interceptor receives the log service resolved at build time. Every HTTP call
            // through this client passes through it.
            builder.addHttpInterceptor(EngineeringGraphCallInterceptor(get<EngineeringGraphCallLogService>()))
            return builder.build()
        }
        fun Scope.baseTvHubViewModel(holder: ParametersHolder): BaseTvHubViewModel {
            return BaseTvHubViewModel(get<LoadRemoteConfigAction>(), get<MessageStore>(), get<MessagesToShowUseCase>())
        }
        fun Scope.menuService(holder: ParametersHolder): MenuServiceImpl {
            return MenuServiceImpl(get<Context>(), get<TV4BuildConfig>(), get<UserStore>())
        }
        fun Scope.hubMenuViewModel(holder: ParametersHolder): HubMenuViewModel {
            return HubMenuViewModel(get<MenuService>())
        }
        // Each call wraps a new PublishSubject. If this builder runs twice, the two buses do not
        // see each other's events, and a PublishSubject replays nothing to subscribers that arrive
        // late.
        fun Scope.eventBus(holder: ParametersHolder): EventBus {
            return EventBus(PublishSubject.create<Any>())
        }
        fun Scope.tvContentPageViewModel(holder: ParametersHolder): TVContentPageViewModel {
            // The trailing lambda supplies wall-clock time and is evaluated each time the view
            // model calls it, not once when the view model is built.
            return TVContentPageViewModel(get<PageApi>(), get<PanelApi>(), get<PersonalizedMediaApi>(), get<UserStore>(), get<FavoritesService>(), get<GlobalStateService>()) { System.currentTimeMillis() }
        }
        fun Scope.allProgramsViewModel(holder: ParametersHolder): AllProgramsViewModel {
            return AllProgramsViewModel(get<PageApi>())
        }
        // The gateway client is looked up by the qualifier "gatewayApiClient". The panel and
        // channel APIs use the same lookup, so all three share whatever client is registered under
        // that name.
        fun Scope.cdpApi(holder: ParametersHolder): CdpApiImpl {
            return CdpApiImpl(get<ApolloClient>(named("gatewayApiClient")))
        }
        fun Scope.panelApi(holder: ParametersHolder): PanelApiImpl {
            return PanelApiImpl(get<ApolloClient>(named("gatewayApiClient")))
        }
        // It uses the mobile CdpViewModel imported at the top of the file. The TV builder below
        // writes out its full package name because both classes have the same simple name.
        fun Scope.mobileCdpViewModel(holder: ParametersHolder): CdpViewModel {
            return CdpViewModel(get<CdpApi>(), get<PanelApi>(), get<PollService>(), get<FavoritesService>(), get<DeviceClass>(), get<DeviceConfig>(), get<RemoteConfigCache>(), get<UserStore>(), get<PollStore>(), get<VoteTrackingState>(), get<TrackingManager>())
        }
        fun Scope.tvCdpViewModel(holder: ParametersHolder): se.tv4.tv4play.ui.tv.cdp.CdpViewModel {
            return se.tv4.tv4play.ui.tv.cdp.CdpViewModel(get<CdpApi>(), get<FavoritesService>(), get<TrackingManager>())
        }
        fun Scope.cdpMoreEpisodesViewModel(holder: ParametersHolder): CdpMoreEpisodesViewModel {
            return CdpMoreEpisodesViewModel(get<CdpApi>())
        }
        fun Scope.cdpClipsViewModel(holder: ParametersHolder): CdpClipsViewModel {
            return CdpClipsViewModel(get<CdpApi>(), get<PanelApi>())
        }
        fun Scope.cdpSimilarTitlesViewModel(holder: ParametersHolder): CdpSimilarTitlesViewModel {
            return CdpSimilarTitlesViewModel(get<CdpApi>())
        }
        fun Scope.channelApi(holder: ParametersHolder): ChannelApiImpl {
            return ChannelApiImpl(get<ApolloClient>(named("gatewayApiClient")))
        }
        // ContextCompat.getColor resolves the background resource to a single ARGB int when the
        // view model is built. A later theme or configuration change does not update that stored
        // value.
        fun Scope.uiColorViewModel(holder: ParametersHolder): UIColorViewModel {
            return UIColorViewModel(ContextCompat.getColor(get<Context>(), R.color.background))
        }
        fun Scope.remoteConfigMapper(holder: ParametersHolder): RemoteConfigMapperImpl {
            return RemoteConfigMapperImpl(get<Gson>())
        }
        // FirebaseRemoteConfigApi is built directly here and not fetched from the container, so
        // each action gets its own instance. The trailing lambda supplies
        // SystemClock.elapsedRealtime, which counts from boot and does not jump when the user
        // changes the wall clock.
        fun Scope.loadRemoteConfigAction(holder: ParametersHolder): LoadRemoteConfigActionImpl {
            return LoadRemoteConfigActionImpl(FirebaseRemoteConfigApi(get<RemoteConfigMapper>()), get<TV4BuildConfig>(), get<WritableRemoteConfigCache>(), get<RemoteConfigStore>(), get<AppRatingStore>(), get<AnalyticsSettingsStore>(), get<PlayerSettingsStore>()) { SystemClock.elapsedRealtime() }
        }
        // Each cache gets its own CoroutineScope on Dispatchers.IO, created without a parent job.
        // Work launched in it is not cancelled by any scope shown here.
        fun Scope.featureToggleCache(holder: ParametersHolder): UnleashFeatureToggleCache {
            return UnleashFeatureToggleCache(get<UserStore>(), get<UrlConfig>(), CoroutineScope(Dispatchers.IO))
        }
        // It takes the same RemoteConfigMapper type as the remote config loader, so both read and
        // write config through one mapping whenever the mapper is bound as a single instance.
        fun Scope.writableRemoteConfigCache(holder: ParametersHolder): MemoryRemoteConfigCache {
            return MemoryRemoteConfigCache(get<Context>(), get<RemoteConfigMapper>(), get<TV4BuildConfig>())
        }
        // Each index maps to exactly one builder, and a registration's index must match its
        // declared type. For example, index 16 yields CdpApiImpl and index 19 yields the TV
        // CdpViewModel.
        when (definitionIndex) {
            0 -> return (value1 as Scope).chromeTabsLauncher(
                (value2 as ParametersHolder)
            )
            1 -> return (value1 as Scope).accountWebHostViewModel((value2 as ParametersHolder))
            2 -> return (value1 as Scope).logoutAction((value2 as ParametersHolder))
            3 -> return (value1 as Scope).logoutAllAction((value2 as ParametersHolder))
            4 -> return (value1 as Scope).mobileLoginAction((value2 as ParametersHolder))
            5 -> return (value1 as Scope).clearUserAction((value2 as ParametersHolder))
            6 -> return (value1 as Scope).setUserAction((value2 as ParametersHolder))
            7 -> return (value1 as Scope).advertisingSettingsApi((value2 as ParametersHolder))
            8 -> return (value1 as Scope).pollAdvertisingSettingsAction((value2 as ParametersHolder))
            9 -> return (value1 as Scope).apolloClient((value2 as ParametersHolder))
            10 -> return (value1 as Scope).baseTvHubViewModel((value2 as ParametersHolder))
            11 -> return (value1 as Scope).menuService((value2 as ParametersHolder))
            12 -> return (value1 as Scope).hubMenuViewModel((value2 as ParametersHolder))
            13 -> return (value1 as Scope).eventBus((value2 as ParametersHolder))
            14 -> return (value1 as Scope).tvContentPageViewModel((value2 as ParametersHolder))
            15 -> return (value1 as Scope).allProgramsViewModel((value2 as ParametersHolder))
            16 -> return (value1 as Scope).cdpApi((value2 as ParametersHolder))
            17 -> return (value1 as Scope).panelApi((value2 as ParametersHolder))
            18 -> return (value1 as Scope).mobileCdpViewModel((value2 as ParametersHolder))
            19 -> return (value1 as Scope).tvCdpViewModel((value2 as ParametersHolder))
            20 -> return (value1 as Scope).cdpMoreEpisodesViewModel((value2 as ParametersHolder))
            21 -> return (value1 as Scope).cdpClipsViewModel((value2 as ParametersHolder))
            22 -> return (value1 as Scope).cdpSimilarTitlesViewModel((value2 as ParametersHolder))
            23 -> return (value1 as Scope).channelApi((value2 as ParametersHolder))
            24 -> return (value1 as Scope).uiColorViewModel((value2 as ParametersHolder))
            25 -> return (value1 as Scope).remoteConfigMapper((value2 as ParametersHolder))
            26 -> return (value1 as Scope).loadRemoteConfigAction((value2 as ParametersHolder))
            // Any index not listed above, including a negative one or one above 27, falls through
            // to the else branch and returns a MemoryRemoteConfigCache.
            27 -> return (value1 as Scope).featureToggleCache((value2 as ParametersHolder))
            else -> return (value1 as Scope).writableRemoteConfigCache((value2 as ParametersHolder))
        }
    }
}
