/*
 * Holds Koin module bodies and an RxJava error handler behind one Function1, ModuleBlock, which
 * picks a branch by its constructor index. Every branch except index 1 casts its receiver to a
 * Koin Module and registers singles or factories. Their definitions come from
 * ServiceDefinitionFactory, DefinitionDispatcher, DefinitionLambda or LoggerDefinitionLambda, and
 * each of those keeps its own index numbering. Index 1 instead takes a Throwable and passes it to
 * handleUndeliverableError. That function unwraps UndeliverableException, only logs network and
 * interrupt errors, and sends selected runtime exceptions to the current thread's
 * uncaught-exception handler.
 */
package unnamed

import androidx.compose.ui.text.font.FontFamily

import com.apollographql.apollo3.ApolloClient
import com.google.gson.Gson

import app.di.definitions.DefinitionDispatcher
import app.di.definitions.DefinitionLambda

import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException

import app.di.lambdas.LoggerDefinitionLambda

import okhttp3.OkHttpClient

import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.binds

import se.tv4.tv4play.api.ads.AdvertisingSettingsApi
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.ChannelApi
import se.tv4.tv4play.api.clientgateway.ContinueWatchingApi
import se.tv4.tv4play.api.clientgateway.EndScreenApi
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.deeplink.DeepLinkTransformApi
import se.tv4.tv4play.api.deeplink.impl.DeepLinkTransformRestApi
import se.tv4.tv4play.api.featuretoggle.FeatureToggleCache
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.WritableRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapper
import se.tv4.tv4play.api.util.NetworkException
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.logging.CrashlyticsTree
import se.tv4.tv4play.app.logging.FirebaseTokenLogger
import se.tv4.tv4play.app.networking.ConnectivityHelper
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.di.BusEventModule
import se.tv4.tv4play.di.GsonModule
import se.tv4.tv4play.di.HttpClientModule
import se.tv4.tv4play.di.ImagingModule
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.services.account.MobileLoginAction
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.ads.PollAdvertisingSettingsAction
import se.tv4.tv4play.services.deeplink.DeepLinkService
import se.tv4.tv4play.services.endscreen.EndScreenService
import se.tv4.tv4play.services.fallback.FallbackService
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.menu.MenuService
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.util.device.DeviceClass
import se.tv4.tv4play.ui.common.util.device.DeviceConfig
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesViewModel
import se.tv4.tv4play.ui.mobile.engineering.EngineeringViewModel
import se.tv4.tv4play.ui.mobile.engineering.graphcall.EngineeringGraphCallLogService
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel
import se.tv4.tv4play.ui.mobile.main.MainPresenter
import se.tv4.tv4play.ui.mobile.web.ChromeTabsLauncher
import se.tv4.tv4play.ui.tv.allprograms.AllProgramsViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpClipsViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpMoreEpisodesViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpSimilarTitlesViewModel
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuViewModel
import se.tv4.tv4play.ui.tv.fallback.FallbackViewModel
import se.tv4.tv4play.ui.tv.globalsearch.GlobalSearchUriReader
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationViewModel
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingViewModel
import se.tv4.tv4play.ui.tv.menu.model.HubMenuViewModel
import se.tv4.tv4play.ui.tv.messages.modal.BaseTvHubViewModel
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel

import timber.log.Timber

/**
 * Sorts an error by type and chooses what to do with it. Network errors are logged with Timber.e
 * and not rethrown. InterruptedException is logged. NullPointerException,
 * IllegalArgumentException, IllegalStateException and OnErrorNotImplementedException go to the
 * thread's handler when one exists. Anything else only gets a warning.
 */
private fun handleUndeliverableError(throwable: Throwable) {
    // Shadows the parameter as a nullable var because the unwrapped cause may be null.
    var throwable: Throwable? = throwable
    if (throwable is UndeliverableException) {
        Timber.w(throwable, "Unwrapping undeliverable exception")
        // Only one level is unwrapped. If the cause is null, none of the type checks below match,
        // so the null reaches the warning branch near the end.
        throwable = throwable.cause
    }
    // The block is entered only when the error is not a NetworkException and does not convert to
    // one through toRemoteApiException. A non-Exception Throwable or a null fails the as? cast, so
    // the comparison is against null and the block is entered. Example:
    // UndeliverableException(NetworkException) is unwrapped above, skips this block, and is only
    // logged at the end.
    if (throwable !is NetworkException && (throwable as? Exception)?.toRemoteApiException() as? NetworkException == null) {
        // Interrupts are logged and swallowed, never handed to the uncaught handler.
        if (throwable is InterruptedException) {
            Timber.e(throwable)
            return
        }
        // The handler is read from whichever thread delivers the error. It may be null, and each
        // branch below then just returns after logging.
        val currentThread: Thread = Thread.currentThread()
        val exceptionHandler: Thread.UncaughtExceptionHandler? =
            currentThread.getUncaughtExceptionHandler()
        // These two types are logged and then forwarded, and the function returns here whether or
        // not a handler exists.
        if (throwable is NullPointerException || throwable is IllegalArgumentException) {
            Timber.e(throwable)
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(currentThread, throwable)
                return
            } else {
                return
            }
        } else if (throwable is OnErrorNotImplementedException) {
            Timber.e(throwable)
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(currentThread, throwable)
            }
        }
        // An IllegalStateException is forwarded like the types above and the function returns in
        // both arms.
        if (throwable is IllegalStateException) {
            Timber.e(throwable)
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(currentThread, throwable)
                return
            } else {
                return
            }
        } else {
            // The fallback for all other errors: a warning only, so the app keeps running.
            Timber.w(
                throwable,
                "Undeliverable exception received, not sure what to do"
            )
            return
        }
    }
    // Reached only for errors that are, or convert to, a NetworkException. They are logged but
    // never forwarded.
    Timber.e(throwable)
}

// Koin module bodies and the RxJava error handler, selected by index
class ModuleBlock(val index: Int): Function1<Any?, Any?> {
    /**
     * For index 1 the receiver must be a Throwable, and for every other index a Module. Any other
     * type fails the cast with ClassCastException. Any index outside 0 to 28, negatives included,
     * falls to the else branch. Each branch returns Unit. In all branches, single keeps one shared
     * instance per Koin container, and factory builds a new instance on each resolution.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(receiver: Any?): Any? = when(index) {
        0 -> {
            val module = receiver as Module
            module.single(definition = ServiceDefinitionFactory(0) as Definition<ChromeTabsLauncher>)
            Unit
        }

        // Returns Unit, the result of handleUndeliverableError, so this branch fits the same Any?
        // signature as the module branches.
        1 ->
        handleUndeliverableError(receiver as Throwable)

        2 -> {
            val module = receiver as Module
            // The view model is a factory, so each screen gets a fresh one. The five account
            // actions after it are shared singletons.
            module.factory(definition = ServiceDefinitionFactory(1) as Definition<AccountWebHostViewModel>)
            module.single(definition = ServiceDefinitionFactory(2) as Definition<LogoutAction>)
            module.single(definition = ServiceDefinitionFactory(3) as Definition<LogoutAllAction>)
            module.single(definition = ServiceDefinitionFactory(4) as Definition<MobileLoginAction>)
            module.single(definition = ServiceDefinitionFactory(5) as Definition<ClearUserAction>)
            module.single(definition = ServiceDefinitionFactory(6) as Definition<SetUserAction>)
            Unit
        }

        3 -> {
            val module = receiver as Module
            // The advertising API and its polling action are both singletons, so they share one
            // instance across the container.
            module.single(definition = ServiceDefinitionFactory(7) as Definition<AdvertisingSettingsApi>)
            module.single(definition = ServiceDefinitionFactory(8) as Definition<PollAdvertisingSettingsAction>)
            Unit
        }

        4 -> {
            val module = receiver as Module
            // Registered under the named qualifier "gatewayApiClient", so code that resolves this
            // ApolloClient must pass the same qualifier. An unqualified lookup does not match it.
            module.single(named("gatewayApiClient"), definition = ServiceDefinitionFactory(9) as Definition<ApolloClient>)
            Unit
        }

        5 -> {
            val module = receiver as Module
            module.factory(definition = ServiceDefinitionFactory(10) as Definition<BaseTvHubViewModel>)
            Unit
        }

        6 -> {
            val module = receiver as Module
            // MenuService is shared, while each HubMenuViewModel is built fresh from the same
            // container.
            module.single(definition = ServiceDefinitionFactory(11) as Definition<MenuService>)
            module.factory(definition = ServiceDefinitionFactory(12) as Definition<HubMenuViewModel>)
            Unit
        }

        7 -> {
            val module = receiver as Module
            // This EventBus is keyed by BusEventModule.accountServiceBusEventQualifier, so it
            // stays separate from any other EventBus definition in the container.
            module.single(BusEventModule.accountServiceBusEventQualifier, definition = ServiceDefinitionFactory(13) as Definition<EventBus>)
            Unit
        }

        8 -> {
            val module = receiver as Module
            module.factory(definition = ServiceDefinitionFactory(14) as Definition<TVContentPageViewModel>)
            module.factory(definition = ServiceDefinitionFactory(15) as Definition<AllProgramsViewModel>)
            Unit
        }

        9 -> {
            val module = receiver as Module
            module.single(definition = ServiceDefinitionFactory(16) as Definition<CdpApi>)
            // PanelApi is PanelModule's definition; the CDP view models resolve that one.
            module.factory(definition = ServiceDefinitionFactory(18) as Definition<CdpViewModel>)
            // The fully qualified name separates the TV CdpViewModel from the mobile CdpViewModel
            // imported above. They are distinct types, so both registrations coexist.
            module.factory(definition = ServiceDefinitionFactory(19) as Definition<se.tv4.tv4play.ui.tv.cdp.CdpViewModel>)
            module.factory(definition = ServiceDefinitionFactory(20) as Definition<CdpMoreEpisodesViewModel>)
            module.factory(definition = ServiceDefinitionFactory(21) as Definition<CdpClipsViewModel>)
            module.factory(definition = ServiceDefinitionFactory(22) as Definition<CdpSimilarTitlesViewModel>)
            Unit
        }

        10 -> {
            val module = receiver as Module
            module.single(definition = ServiceDefinitionFactory(23) as Definition<ChannelApi>)
            Unit
        }

        11 -> {
            val module = receiver as Module
            module.factory(definition = ServiceDefinitionFactory(24) as Definition<UIColorViewModel>)
            Unit
        }

        12 -> {
            val module = receiver as Module
            module.single(definition = ServiceDefinitionFactory(25) as Definition<RemoteConfigMapper>)
            module.single(definition = ServiceDefinitionFactory(26) as Definition<LoadRemoteConfigAction>)
            module.single(definition = ServiceDefinitionFactory(27) as Definition<FeatureToggleCache>)
            // binds adds secondary types to the same singleton, so one instance resolves both as
            // RemoteConfigCache and as WritableRemoteConfigCache.
            module.single(definition = ServiceDefinitionFactory(28) as Definition<RemoteConfigCache>) binds
                arrayOf(RemoteConfigCache::class, WritableRemoteConfigCache::class)
            // This definition comes from LoggerDefinitionLambda, not ServiceDefinitionFactory, so its
            // index follows that class's numbering.
            module.single(definition = LoggerDefinitionLambda(1) as Definition<FirebaseTokenLogger>)
            Unit
        }

        13 -> {
            val module = receiver as Module
            // DefinitionDispatcher numbering starts again at 0, independent of ServiceDefinitionFactory.
            module.single(definition = DefinitionDispatcher(0) as Definition<PersonalizedMediaApi>)
            // Only ContextMenuViewModel in this branch is a factory. The PersonalizedMediaApi
            // above it is a singleton.
            module.factory(definition = DefinitionDispatcher(1) as Definition<ContextMenuViewModel>)
            Unit
        }

        14 -> {
            val module = receiver as Module
            module.single(definition = DefinitionDispatcher(2) as Definition<ContinueWatchingApi>)
            Unit
        }

        15 -> {
            val module = receiver as Module
            // The concrete DeepLinkTransformRestApi and the DeepLinkTransformApi interface are
            // separate singleton definitions, each resolved by its own type.
            module.single(definition = DefinitionDispatcher(3) as Definition<DeepLinkTransformRestApi>)
            module.single(definition = DefinitionDispatcher(4) as Definition<DeepLinkTransformApi>)
            module.single(definition = DefinitionDispatcher(5) as Definition<DeepLinkService>)
            Unit
        }

        16 -> {
            val module = receiver as Module
            // DeviceClass and DeviceConfig are both singletons, so they are created once per
            // container.
            module.single(definition = DefinitionDispatcher(6) as Definition<DeviceClass>)
            module.single(definition = DefinitionDispatcher(7) as Definition<DeviceConfig>)
            Unit
        }

        17 -> {
            val module = receiver as Module
            module.factory(definition = DefinitionDispatcher(8) as Definition<DiscoverPagesViewModel>)
            Unit
        }

        18 -> {
            val module = receiver as Module
            // EndScreenApi and EndScreenService use DefinitionDispatcher indices 9 and 10,
            // continuing that class's sequence from the branches above.
            module.single(definition = DefinitionDispatcher(9) as Definition<EndScreenApi>)
            module.single(definition = DefinitionDispatcher(10) as Definition<EndScreenService>)
            Unit
        }

        19 -> {
            val module = receiver as Module
            // The call log service is a singleton, so every EngineeringViewModel built by the
            // factory below can share the same instance.
            module.single(definition = DefinitionDispatcher(11) as Definition<EngineeringGraphCallLogService>)
            module.factory(definition = DefinitionDispatcher(12) as Definition<EngineeringViewModel>)
            Unit
        }

        20 -> {
            val module = receiver as Module
            module.single(definition = DefinitionDispatcher(13) as Definition<FallbackService>)
            module.factory(definition = DefinitionDispatcher(14) as Definition<FallbackViewModel>)
            Unit
        }

        21 -> {
            val module = receiver as Module
            // The favorites API and service are singletons, while FavoritesViewModel is a factory
            // using DefinitionDispatcher index 17.
            module.single(definition = DefinitionDispatcher(15) as Definition<FavoritesApi>)
            module.single(definition = DefinitionDispatcher(16) as Definition<FavoritesService>)
            module.factory(definition = DefinitionDispatcher(17) as Definition<FavoritesViewModel>)
            Unit
        }

        22 -> {
            val module = receiver as Module
            module.single(definition = DefinitionDispatcher(18) as Definition<GlobalSearchUriReader>)
            Unit
        }

        23 -> {
            val module = receiver as Module
            module.single(definition = DefinitionDispatcher(19) as Definition<GlobalStateService>)
            Unit
        }

        24 -> {
            val module = receiver as Module
            // Two Gson singletons are registered. The unqualified one serves plain Gson lookups,
            // and the one below needs GsonModule.lowerCaseGsonQualifier. Without that qualifier,
            // both would claim the same key.
            module.single(definition = DefinitionDispatcher(20) as Definition<Gson>)
            module.single(GsonModule.lowerCaseGsonQualifier, definition = DefinitionDispatcher(21) as Definition<Gson>)
            Unit
        }

        25 -> {
            val module = receiver as Module
            // Five unrelated app-wide singletons share this branch, using DefinitionDispatcher
            // indices 22 to 26 in order.
            module.single(definition = DefinitionDispatcher(22) as Definition<ConnectivityHelper>)
            module.single(definition = DefinitionDispatcher(23) as Definition<CrashlyticsTree>)
            module.single(definition = DefinitionDispatcher(24) as Definition<CrashLogger>)
            module.single(definition = DefinitionDispatcher(25) as Definition<ClientIdentity>)
            module.single(definition = DefinitionDispatcher(26) as Definition<FontFamily>)
            Unit
        }

        26 -> {
            val module = receiver as Module
            // Two OkHttpClient singletons are told apart only by their HttpClientModule
            // qualifiers. Callers must name the qualifier they want, because neither is registered
            // without one.
            module.single(HttpClientModule.httpClientQualifier, definition = DefinitionDispatcher(27) as Definition<OkHttpClient>)
            module.single(HttpClientModule.authenticatedHttpClientQualifier, definition = DefinitionDispatcher(28) as Definition<OkHttpClient>)
            Unit
        }

        27 -> {
            val module = receiver as Module
            // A bare Int is registered, so the ImagingModule qualifier is the only way to resolve
            // this timeout value without clashing with other Int definitions.
            module.single(ImagingModule.imageLoadTimeoutQualifier, definition = DefinitionDispatcher(29) as Definition<Int>)
            // DefinitionLambda has its own numbering from 0.
            module.single(definition = DefinitionLambda(0) as Definition<ImageLoader>)
            Unit
        }

        28 -> {
            val module = receiver as Module
            // Both login view models are factories, using DefinitionLambda indices 1 and 2 after
            // the ImageLoader at index 0.
            module.factory(definition = DefinitionLambda(1) as Definition<ActivationViewModel>)
            module.factory(definition = DefinitionLambda(2) as Definition<LoginLandingViewModel>)
            Unit
        }

        else -> {
            // Catches every index not matched above, not just 29, so any stray index still
            // registers the MainPresenter factory. The receiver must still be a Module.
            val module = receiver as Module
            module.factory(definition = DefinitionLambda(3) as Definition<MainPresenter>)
            Unit
        }
    }
}
