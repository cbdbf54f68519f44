/*
 * Builds the objects that Koin asks for through one shared class. Koin calls invoke,
 * [definitionIndex] picks one definition, and that definition runs with the given scope as
 * receiver, so every get() inside it resolves from that scope. The parameters are ignored. Indexes
 * 0 to 28 each build one object, and any other index, negative ones included, builds
 * CrashAnalytics. The Retrofit definitions share one pattern: a qualified HTTP client, a base URL
 * from UrlConfig, and a Gson converter whose Gson also comes from the container. The gateway APIs
 * all look up the client named "gatewayApiClient".
 */
package app.di.definitions

import com.google.firebase.analytics.FirebaseAnalytics
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.impl.ActivationRestApi
import se.tv4.tv4play.api.account.impl.AuthApiImpl
import se.tv4.tv4play.api.account.impl.AuthRestApi
import se.tv4.tv4play.api.account.impl.OauthRestApi
import se.tv4.tv4play.api.activation.impl.ActivationServiceImpl
import se.tv4.tv4play.api.clientgateway.impl.ChildProfilesConfigurationApiImpl
import se.tv4.tv4play.api.clientgateway.impl.LandingPageTrailerApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PlayableAssetApiImpl
import se.tv4.tv4play.api.clientgateway.impl.RecommendationApiImpl
import se.tv4.tv4play.api.clientgateway.impl.SearchApiImpl
import se.tv4.tv4play.api.clientgateway.impl.TableauApiImpl
import se.tv4.tv4play.api.clientgateway.impl.TermsApiImpl
import se.tv4.tv4play.api.clientgateway.impl.UserApiImpl
import se.tv4.tv4play.api.reno.RenoApi
import se.tv4.tv4play.di.BusEventModule
import se.tv4.tv4play.di.HttpClientModule
import se.tv4.tv4play.di.RenoModule
import se.tv4.tv4play.di.RenoModuleTrustManager
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.impl.AuthServiceImpl
import se.tv4.tv4play.services.search.impl.SearchMoreAllActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreClipsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMorePagesActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreProgramsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreSportEventsActionImpl
import se.tv4.tv4play.services.search.impl.SearchServiceImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamTracker
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel
import se.tv4.tv4play.ui.common.sports.SportsTableauViewModel
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.search.actions.SearchClipClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchPageClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchProgramClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchSportEventClickAction
import se.tv4.tv4play.ui.mobile.showall.ShowAllViewModel
import se.tv4.tv4play.ui.mobile.sports.TableauListToggleViewModel
import se.tv4.tv4play.ui.tv.channels.TvChannelsTableauViewModel
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel
import se.tv4.tv4play.ui.tv.recommendations.RecommendationChannelInitializer
import se.tv4.tv4play.ui.tv.search.TvSearchViewModel

/**
 * Koin definition bodies of the Reno, search, service, show-all, TV search, tableau and tracking
 * modules (ModuleConfigurator), selected by [definitionIndex].
 */
class ServiceDefinitions(val definitionIndex: Int) : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each call runs exactly one definition and returns a new object. The when expression only
     * selects a lambda; the object is built at the return.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // The double braces matter. The outer pair is the branch body and the inner pair is the
        // Scope-receiver lambda, so get() and androidContext() bind to the scope that is passed
        // in.
        val definition: Scope.() -> Any = when (definitionIndex) {
            // androidContext() needs an Android context to have been registered when Koin started.
            0 -> { { RecommendationChannelInitializer(androidContext(), get()) } }
            // REST side of RENO: pending notifications, on the signed-in client.
            1 -> {
                {
                    // Retrofit rejects a base URL whose path does not end in "/", so renoApiUrl
                    // must keep its trailing slash. The Gson that create() takes is looked up by
                    // type.
                    Retrofit.Builder()
                        .client(get(HttpClientModule.authenticatedHttpClientQualifier))
                        .baseUrl(get<UrlConfig>().renoApiUrl)
                        .addConverterFactory(GsonConverterFactory.create(get()))
                        .build()
                        .create(RenoApi::class.java)
                }
            }
            2 -> { { RenoModuleTrustManager() } }
            // RENO WebSocket client; the plugin setup is ModuleConfigurator(13).
            3 -> {
                {
                    // The trust manager is found by qualifier rather than by type, so the
                    // qualifier must name an X509TrustManager definition.
                    val trustManager: X509TrustManager = get(RenoModule.renoWebSocketTrustManagerQualifier)
                    // The null key managers mean no client certificate is sent. The null
                    // SecureRandom leaves the platform default in place.
                    val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
                    HttpClient(OkHttp) {
                        engine {
                            // OkHttp needs the trust manager that built the socket factory, and
                            // both here come from the same trustManager.
                            config { sslSocketFactory(sslContext.socketFactory, trustManager) }
                        }
                        install(WebSockets) { ModuleConfigurator(13).invoke(this) }
                    }
                }
            }
            // The string must match the name the gateway client was registered under exactly, or
            // the lookup fails at creation time.
            4 -> { { SearchApiImpl(get(named("gatewayApiClient"))) } }
            5 -> { { SearchServiceImpl(get(), get()) } }
            6 -> {
                {
                    // The load-more actions and click handlers are built fresh for each view model
                    // and are not shared through the container. Each bare get() resolves by the
                    // type of its constructor parameter.
                    SearchViewModel(
                        get(),
                        SearchViewModel.SearchLoadMoreServices(
                            SearchMoreAllActionImpl(get()),
                            SearchMoreClipsActionImpl(get()),
                            SearchMoreProgramsActionImpl(get()),
                            SearchMoreSportEventsActionImpl(get()),
                            SearchMorePagesActionImpl(get()),
                        ),
                        SearchViewModel.SearchClickHandlers(
                            SearchProgramClickAction(get(), get()),
                            SearchClipClickAction(get(), get(), get()),
                            SearchSportEventClickAction(get(), get()),
                            SearchPageClickAction(get(), get()),
                        ),
                        get(),
                    )
                }
            }
            7 -> { { PlayableAssetApiImpl(get(named("gatewayApiClient"))) } }
            // Account service and OAuth token refresh; plain client, the calls carry their token.
            8 -> {
                {
                    // The builder is reused for both APIs. Each baseUrl call replaces the previous
                    // one and each build() takes its own snapshot. Arguments run left to right, so
                    // AuthRestApi is built on accountApiUrl and OauthRestApi on userApiUrl.
                    val urlConfig: UrlConfig = get()
                    val retrofit = Retrofit.Builder()
                        .client(get(HttpClientModule.httpClientQualifier))
                        .addConverterFactory(GsonConverterFactory.create(get()))
                    AuthApiImpl(
                        retrofit.baseUrl(urlConfig.accountApiUrl).build().create(AuthRestApi::class.java),
                        retrofit.baseUrl(urlConfig.userApiUrl).build().create(OauthRestApi::class.java),
                        get(),
                    )
                }
            }
            9 -> {
                {
                    // The clock is wall-clock milliseconds. The service gets its own coroutine
                    // scope on the IO dispatcher, and its SupervisorJob keeps one failed child
                    // from cancelling the others.
                    AuthServiceImpl(
                        get(),
                        get(),
                        get(),
                        get(BusEventModule.accountServiceBusEventQualifier),
                        { System.currentTimeMillis() },
                        CoroutineScope(SupervisorJob() + Dispatchers.IO),
                        get(),
                    )
                }
            }
            10 -> {
                {
                    // This is the same Retrofit pattern as index 1, but it uses the plain client
                    // and activationApiUrl.
                    ActivationServiceImpl(
                        Retrofit.Builder()
                            .client(get(HttpClientModule.httpClientQualifier))
                            .baseUrl(get<UrlConfig>().activationApiUrl)
                            .addConverterFactory(GsonConverterFactory.create(get()))
                            .build()
                            .create(ActivationRestApi::class.java)
                    )
                }
            }
            11 -> { { LandingPageTrailerApiImpl(get(named("gatewayApiClient"))) } }
            12 -> { { RecommendationApiImpl(get(named("gatewayApiClient"))) } }
            13 -> { { TermsApiImpl(get(named("gatewayApiClient"))) } }
            14 -> { { UserApiImpl(get(named("gatewayApiClient"))) } }
            15 -> { { ChildProfilesConfigurationApiImpl(get(named("gatewayApiClient"))) } }
            // Index 16 builds ShowAllViewModel from a single dependency that is resolved by type.
            16 -> { { ShowAllViewModel(get()) } }
            17 -> {
                {
                    // The five load-more actions are passed directly, in an order that differs
                    // from the mobile holder at index 6. The arguments are positional, so this
                    // order must follow TvSearchViewModel's constructor.
                    TvSearchViewModel(
                        get(),
                        SearchMoreProgramsActionImpl(get()),
                        SearchMoreSportEventsActionImpl(get()),
                        SearchMoreClipsActionImpl(get()),
                        SearchMorePagesActionImpl(get()),
                        SearchMoreAllActionImpl(get()),
                        get(),
                    )
                }
            }
            18 -> { { TableauApiImpl(get(named("gatewayApiClient"))) } }
            19 -> { { SportsTableauViewModel(get()) } }
            // This view model and the one at index 21 take no dependencies.
            20 -> { { TableauListToggleViewModel() } }
            21 -> { { TVOverlayTabsViewModel() } }
            22 -> { { ChannelsTableauViewModel(get(), get()) } }
            23 -> { { TvChannelsTableauViewModel(get()) } }
            24 -> { { CoreTrackingLogger() } }
            25 -> {
                {
                    // FirebaseAnalytics.getInstance takes the Android context registered with
                    // Koin.
                    TrackingManager(
                        FirebaseAnalytics.getInstance(androidContext()),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                    )
                }
            }
            // Indexes 26 to 28 build the impression cache and the two stream trackers. Each
            // tracker resolves one dependency by type.
            26 -> { { ImpressionCache() } }
            27 -> { { StreamTracker(get()) } }
            28 -> { { StreamPlayerTracker(get()) } }
            else -> { { CrashAnalytics(get()) } }
        }
        // run calls the selected lambda with scope as its receiver and returns whatever it built
        // as Any.
        return scope.run(definition)
    }
}
