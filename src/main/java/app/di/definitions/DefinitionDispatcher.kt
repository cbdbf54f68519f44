/*
 * Builds one dependency object for Koin, choosing what to build from the integer passed to the
 * constructor. invoke first picks a lambda whose receiver is Scope, then runs it against the scope
 * it was given, so every unqualified get() and androidApplication() inside resolves from that
 * scope. Most branches build API clients, services, view models or networking objects from
 * dependencies already in the scope. The choice is fixed at construction, so each instance always
 * produces the same kind of object, and any index outside 0 to 28 produces the Int 2500.
 */
package app.di.definitions

import android.content.Context
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.welnevik.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.clientgateway.impl.ContinueWatchingApiImpl
import se.tv4.tv4play.api.clientgateway.impl.EndScreenApiImpl
import se.tv4.tv4play.api.clientgateway.impl.FavoritesApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PersonalizedMediaApiImpl
import se.tv4.tv4play.api.deeplink.impl.DeepLinkTransformApiImpl
import se.tv4.tv4play.api.deeplink.impl.DeepLinkTransformRestApi
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.logging.BugSnagCrashLogger
import se.tv4.tv4play.app.logging.CrashlyticsCrashLogger
import se.tv4.tv4play.app.logging.CrashlyticsTree
import se.tv4.tv4play.app.logging.DelegatingCrashLogger
import se.tv4.tv4play.app.networking.AuthHeaderInterceptor
import se.tv4.tv4play.app.networking.ConnectivityHelper
import se.tv4.tv4play.app.networking.createHttpClient
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.di.HttpClientModule
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.deeplink.DeepLinkService
import se.tv4.tv4play.services.endscreen.EndScreenServiceImpl
import se.tv4.tv4play.services.fallback.FallbackServiceImpl
import se.tv4.tv4play.services.favorites.impl.FavoritesServiceImpl
import se.tv4.tv4play.services.state.impl.GlobalStateServiceImpl
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.util.device.DeviceClass
import se.tv4.tv4play.ui.common.util.device.DeviceConfig
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.util.device.isTv
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesViewModel
import se.tv4.tv4play.ui.mobile.engineering.EngineeringViewModel
import se.tv4.tv4play.ui.mobile.engineering.graphcall.EngineeringGraphCallLogService
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuViewModel
import se.tv4.tv4play.ui.tv.fallback.FallbackViewModel
import se.tv4.tv4play.ui.tv.globalsearch.GlobalSearchUriReader

/** Koin definition factories, selected by [definitionIndex]. */
class DefinitionDispatcher(val definitionIndex: Int) :
        Function2<Scope, ParametersHolder, Any> {
    /**
     * Nothing is created while the when expression runs. Each branch only yields a lambda, and
     * construction happens at the return, so the result is a new object built on every call.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // The Scope receiver type lets each branch call get() without a scope prefix. The type
        // each get() resolves is inferred from the constructor parameter it fills.
        val definition: Scope.() -> Any = when (definitionIndex) {
            0 -> {
                {
                    // The qualifier string must match the name the gateway client is registered
                    // under. The same name is used for the API implementations at indexes 2, 9 and
                    // 15.
                    PersonalizedMediaApiImpl(get(named("gatewayApiClient")))
                }
            }
            1 -> {
                {
                    // Each of the five get() calls resolves a different type, taken from the
                    // position it fills in the constructor.
                    ContextMenuViewModel(get(), get(), get(), get(), get())
                }
            }
            2 -> {
                {
                    ContinueWatchingApiImpl(get(named("gatewayApiClient")))
                }
            }
            3 -> {
                {
                    // Builds a Retrofit with the qualified HTTP client, the base URL from
                    // UrlConfig and the default Gson converter. It then returns a generated
                    // implementation of DeepLinkTransformRestApi, not the Retrofit itself.
                    Retrofit.Builder()
                            .client(get(HttpClientModule.httpClientQualifier))
                            .baseUrl(get<UrlConfig>().baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(DeepLinkTransformRestApi::class.java)
                }
            }
            4 -> {
                {
                    // UrlConfig is asked for explicitly, while the first argument's type comes
                    // from the constructor.
                    DeepLinkTransformApiImpl(get(), get<UrlConfig>())
                }
            }
            5 -> {
                {
                    DeepLinkService(get())
                }
            }
            6 -> {
                {
                    // androidApplication() throws if Koin was started without an Android context,
                    // so this branch and indexes 7 and 11 depend on that setup.
                    DeviceClass(androidApplication())
                }
            }
            7 -> {
                {
                    DeviceConfig(androidApplication())
                }
            }
            8 -> {
                {
                    DiscoverPagesViewModel(get())
                }
            }
            9 -> {
                {
                    EndScreenApiImpl(get(named("gatewayApiClient")))
                }
            }
            10 -> {
                {
                    EndScreenServiceImpl(get())
                }
            }
            11 -> {
                {
                    EngineeringGraphCallLogService(androidApplication(), get())
                }
            }
            12 -> {
                {
                    EngineeringViewModel(get())
                }
            }
            13 -> {
                {
                    FallbackServiceImpl(get(), get())
                }
            }
            14 -> {
                {
                    FallbackViewModel(get(), get())
                }
            }
            15 -> {
                {
                    FavoritesApiImpl(get(named("gatewayApiClient")), get())
                }
            }
            16 -> {
                {
                    // The scope is created here with the main dispatcher (the favorites lists set
                    // their LiveData inside it), and nothing in this definition cancels it.
                    FavoritesServiceImpl(get(), CoroutineScope(Dispatchers.Main))
                }
            }
            17 -> {
                {
                    FavoritesViewModel(get(), get(), get())
                }
            }
            18 -> {
                {
                    GlobalSearchUriReader()
                }
            }
            19 -> {
                {
                    // Passing a clock lambda instead of a timestamp means the service reads the
                    // current time each time it calls the lambda.
                    GlobalStateServiceImpl { System.currentTimeMillis() }
                }
            }
            20 -> {
                {
                    Gson()
                }
            }
            21 -> {
                {
                    // With this policy a Kotlin field such as fooBar maps to the JSON key foo_bar.
                    // Because index 20 also yields a Gson, a lookup by type alone cannot tell the
                    // two apart.
                    GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .create()
                }
            }
            22 -> {
                {
                    val helper = ConnectivityHelper(get())
                    // Listening starts before the helper is returned, so any consumer receives a
                    // helper that is already registered for changes.
                    helper.listenToConnectivityChanges()
                    helper
                }
            }
            23 -> {
                {
                    CrashlyticsTree(get())
                }
            }
            24 -> {
                {
                    // Both crash loggers are created here with no arguments, and the delegating
                    // logger receives them in a mutable list.
                    DelegatingCrashLogger(arrayListOf(CrashlyticsCrashLogger(), BugSnagCrashLogger()))
                }
            }
            25 -> {
                {
                    val context = get<Context>()
                    // isTv and isTablet are read once, so the flags stay fixed for the lifetime of
                    // this identity even if the configuration changes.
                    ClientIdentityImpl(context.isTv(), context.isTablet())
                }
            }
            26 -> {
                {
                    // Only the Normal and Medium weights are supplied. Compose matches a request
                    // for any other weight to the closest of these two.
                    FontFamily(
                        listOf(
                            Font(R.font.font_regular, weight = FontWeight.Normal),
                            Font(R.font.font_medium, weight = FontWeight.Medium),
                        )
                    )
                }
            }
            27 -> {
                {
                    // This builds the plain client from three resolved dependencies, with no auth
                    // header.
                    createHttpClient(get(), get(), get())
                }
            }
            28 -> {
                {
                    val buildConfig: TV4BuildConfig = get()
                    val clientIdentity: ClientIdentity = get()
                    val remoteConfigCache: RemoteConfigCache = get()
                    val authService: AuthService = get()
                    // The base client is built from scratch here, not taken from index 27.
                    // newBuilder keeps its settings and then appends the auth interceptor after
                    // any interceptors the base client already has.
                    createHttpClient(buildConfig, clientIdentity, remoteConfigCache).newBuilder()
                        .addInterceptor(AuthHeaderInterceptor(authService))
                        .build()
                }
            }
            else -> {
                {
                    // An unknown index does not throw but quietly yields this boxed Int, so a
                    // caller expecting another type fails only when it casts the result.
                    2500
                }
            }
        }
        // run invokes the chosen lambda with the scope as its receiver and returns whatever the
        // branch built.
        return scope.run(definition)
    }

}
