/*
 * Builds Koin dependency-injection registrations by hand, one group per index, and in one case
 * sets up the Ktor WebSockets client plugin instead. Because the class is a Function1, an instance
 * can be passed wherever Koin expects a module body or Ktor expects a plugin configuration block.
 * invoke casts its argument to the receiver that branch needs and switches on the index fixed at
 * construction. Each registration follows the same steps: build a BeanDefinition in the root
 * scope, wrap it in a shared or per-lookup instance factory, and index it in the module.
 * Singletons are also queued for eager creation when the module was declared with createdAtStart.
 * The internal Koin members this needs are reached through the KoinInternalApi opt-in and the
 * suppressed visibility checks at the top of the file.
 */
@file:OptIn(KoinInternalApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di.definitions

import androidx.work.WorkManager
import app.di.lambdas.LoggerDefinitionLambda
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.gson.GsonWebsocketContentConverter
import javax.net.ssl.X509TrustManager
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.activation.ActivationService
import se.tv4.tv4play.api.clientgateway.ChildProfilesConfigurationApi
import se.tv4.tv4play.api.clientgateway.LandingPageTrailerApi
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.PlayableAssetApi
import se.tv4.tv4play.api.clientgateway.PollApi
import se.tv4.tv4play.api.clientgateway.RecommendationApi
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.clientgateway.TableauApi
import se.tv4.tv4play.api.clientgateway.TermsApi
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.messages.ServiceMessagesService
import se.tv4.tv4play.api.remoteconfig.RemoteConfigStore
import se.tv4.tv4play.api.reno.RenoApi
import se.tv4.tv4play.api.storage.AdvertisingSettingsStore
import se.tv4.tv4play.api.storage.AnalyticsSettingsStore
import se.tv4.tv4play.api.storage.AppRatingStore
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.api.storage.InfoToastersStore
import se.tv4.tv4play.api.storage.MessageStore
import se.tv4.tv4play.api.storage.NotificationStore
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.PushNextContentStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.storage.impl.reno.RenoStore
import se.tv4.tv4play.api.vote.VoteApi
import se.tv4.tv4play.api.vote.impl.VoteRestApi
import se.tv4.tv4play.app.startup.AppLifecycleJobLauncher
import se.tv4.tv4play.app.startup.AppLifecyclePostSplashJobLauncher
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.di.MainModule
import se.tv4.tv4play.di.RenoModule
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.clip.ClipsPageUseCase
import se.tv4.tv4play.services.consent.OneTrustConsentManager
import se.tv4.tv4play.services.message.MessagesToShowUseCase
import se.tv4.tv4play.services.notification.AirshipInboxService
import se.tv4.tv4play.services.notification.NotificationSettingsService
import se.tv4.tv4play.services.notification.NotificationsInitializer
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamTracker
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClient
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTracker
import se.tv4.tv4play.services.vote.VoteTrackingState
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel
import se.tv4.tv4play.ui.common.consent.OneTrustConsentViewModel
import se.tv4.tv4play.ui.common.message.banner.MessageBannerViewModel
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.sports.SportsTableauViewModel
import se.tv4.tv4play.ui.common.startup.SplashViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.AutomaticOpenConfirmViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationLoginPromptViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVoteBudgetSpentViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVoteSuccessViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVotingViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.SurveyLoginPromptViewModel
import se.tv4.tv4play.ui.mobile.clips.ClipsPageViewModel
import se.tv4.tv4play.ui.mobile.main.BottomNavigationViewModel
import se.tv4.tv4play.ui.mobile.myaccount.MyAccountMenuViewModel
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterViewModel
import se.tv4.tv4play.ui.mobile.myaccount.settings.AccountSettingsViewModel
import se.tv4.tv4play.ui.mobile.navigation.ActivityNavigator
import se.tv4.tv4play.ui.mobile.navigation.NavigatorFactory
import se.tv4.tv4play.ui.mobile.page.ContentPageUrlLauncher
import se.tv4.tv4play.ui.mobile.page.MobileContentPageViewModel
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerViewModel
import se.tv4.tv4play.ui.mobile.player.cliplayer.list.ClipListViewModel
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import se.tv4.tv4play.ui.mobile.player.endscreen.CountDownViewModel
import se.tv4.tv4play.ui.mobile.player.endscreen.NextClipViewModel
import se.tv4.tv4play.ui.mobile.portability.PortabilityViewModel
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.showall.ShowAllViewModel
import se.tv4.tv4play.ui.mobile.sports.TableauListToggleViewModel
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.tv.channels.TvChannelsTableauViewModel
import se.tv4.tv4play.ui.tv.myaccount.account.AccountInfoViewModel
import se.tv4.tv4play.ui.tv.mylist.MyListViewModel
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel
import se.tv4.tv4play.ui.tv.player.endscreen.TvCountDownViewModel
import se.tv4.tv4play.ui.tv.player.voting.EliminationAllBudgetSpentViewModel
import se.tv4.tv4play.ui.tv.player.voting.EliminationVotingSuccessViewModel
import se.tv4.tv4play.ui.tv.player.voting.PlayerPollViewModel
import se.tv4.tv4play.ui.tv.player.voting.PollsViewModel
import se.tv4.tv4play.ui.tv.player.voting.SurveyOptionListViewModel
import se.tv4.tv4play.ui.tv.player.voting.SurveyResultListViewModel
import se.tv4.tv4play.ui.tv.player.voting.VoteContestantsViewModel
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.add.ProfilesAddViewModel
import se.tv4.tv4play.ui.tv.profile.edit.ProfilesEditViewModel
import se.tv4.tv4play.ui.tv.recommendations.RecentViewWatcher
import se.tv4.tv4play.ui.tv.recommendations.RecommendationChannelInitializer
import se.tv4.tv4play.ui.tv.recommendations.RecommendationChannelUpdater
import se.tv4.tv4play.ui.tv.search.TvSearchViewModel

/**
 * Koin module configurator: fills one module (or the WebSockets plugin config) selected by [index].
 */
class ModuleConfigurator(val index: Int) : Function1<Any?, Any?> {

    /**
     * Registers three root-scope singletons: the app-version String under MainModule's qualifier,
     * UrlConfig and TV4BuildConfig. None of them is built while this method runs. Each is built on
     * its first lookup, or, if the module was declared with createdAtStart, when Koin creates its
     * eager instances after the modules load.
     */
    private fun configureMainModule(module: Module): Unit {
        // This qualifier is the only thing that separates this String from any other String
        // binding. A lookup must pass the same qualifier; an unqualified get<String>() does not
        // reach this definition.
        val appVersionQualifier = MainModule.appVersionQualifier
        // Every definition in this class uses the root scope qualifier. The instances therefore
        // live in Koin's global scope rather than in a scope opened and closed with some screen,
        // and singletons last as long as the Koin application.
        val rootQualifier = ScopeRegistry.rootScopeQualifier
        val kind = Kind.Singleton
        // Arguments are, in order: scope qualifier, primary type, optional qualifier, the
        // definition object Koin calls to build the instance, kind, and secondary types. The empty
        // list means this instance can be found only by String plus the qualifier, never through
        // another type.
        val definition = BeanDefinition(rootQualifier, String::class, appVersionQualifier, DefinitionLambda(4), kind, emptyList())
        // SingleInstanceFactory keeps the first instance it builds and returns it on every later
        // lookup. The Kind.Singleton stored in the definition has to agree with this choice of
        // factory class; pairing a singleton kind with FactoryInstanceFactory would produce a new
        // object on every lookup.
        val factory = SingleInstanceFactory(definition)
        // Indexing stores the factory under a key made from the primary type, the qualifier and
        // the scope qualifier. Without this step the definition exists but Koin can never resolve
        // it. A second definition with the same key collides, and that collision is handled by
        // Koin's override rules when the modules load.
        module.indexPrimaryType(factory)
        // _createdAtStart reflects the flag the module was constructed with. It is read once and
        // reused for each singleton below, so all three singletons are eager together or lazy
        // together.
        val createdAtStart = module._createdAtStart
        if (createdAtStart) {
            // Queues the singleton so that Koin builds it along with its other eager instances.
            // Any exception thrown by the definition then surfaces during startup rather than at
            // the first lookup.
            module.prepareForCreationAtStart(factory)
        }
        KoinDefinition(module, factory)
        // UrlConfig has no qualifier, so a plain get<UrlConfig>() resolves it. Any other
        // unqualified UrlConfig definition in a loaded root-scope module would produce the same
        // key as this one.
        val definition1 = BeanDefinition(rootQualifier, UrlConfig::class, null, DefinitionLambda(5), kind, emptyList())
        val factory1 = SingleInstanceFactory(definition1)
        module.indexPrimaryType(factory1)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory1)
        }
        KoinDefinition(module, factory1)
        // Same lazy-or-eager singleton path as above. The definition object runs only when the
        // instance is first built, so any values it reads are taken at that moment, not when this
        // method registers it.
        val definition2 = BeanDefinition(rootQualifier, TV4BuildConfig::class, null, DefinitionLambda(6), kind, emptyList())
        val factory2 = SingleInstanceFactory(definition2)
        module.indexPrimaryType(factory2)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory2)
        }
        KoinDefinition(module, factory2)
    }

    /**
     * Registers two service-message singletons and a per-lookup MessageBannerViewModel.
     * Declaration order inside a module sets no build order: Koin resolves a definition's
     * dependencies when it builds the instance. A dependency from one of these types on another
     * therefore works whichever of them was indexed first.
     */
    private fun configureMessageModule(module: Module): Unit {
        val rootQualifier = ScopeRegistry.rootScopeQualifier
        val kind = Kind.Singleton
        val definition = BeanDefinition(rootQualifier, ServiceMessagesService::class, null, DefinitionLambda(7), kind, emptyList())
        val factory = SingleInstanceFactory(definition)
        module.indexPrimaryType(factory)
        // Read once and shared by the two singletons in this method. MessageBannerViewModel below
        // is a factory and never checks it.
        val createdAtStart = module._createdAtStart
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory)
        }
        KoinDefinition(module, factory)
        // MessagesToShowUseCase is a singleton, so one instance serves every caller in the root
        // scope. ClipsPageUseCase in index 21 differs: it is registered as a factory.
        val definition1 = BeanDefinition(rootQualifier, MessagesToShowUseCase::class, null, DefinitionLambda(8), kind, emptyList())
        val factory1 = SingleInstanceFactory(definition1)
        module.indexPrimaryType(factory1)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory1)
        }
        KoinDefinition(module, factory1)
        // From here on, the kind is Factory: each lookup of MessageBannerViewModel runs its
        // definition again and returns a new object.
        val kind1 = Kind.Factory
        val definition2 = BeanDefinition(rootQualifier, MessageBannerViewModel::class, null, DefinitionLambda(9), kind1, emptyList())
        // FactoryInstanceFactory keeps no instance. That is why this registration skips the
        // createdAtStart check: there is nothing it could build ahead of time and hand out later.
        val factory2 = FactoryInstanceFactory(definition2)
        module.indexPrimaryType(factory2)
        KoinDefinition(module, factory2)
    }

    /**
     * Registers four account-related view models, all as factories. Every lookup builds a new
     * object, and none of them is affected by the module's createdAtStart flag.
     */
    private fun configureMyAccountModule(module: Module): Unit {
        val rootQualifier = ScopeRegistry.rootScopeQualifier
        val kind = Kind.Factory
        // With Kind.Factory and no qualifier, two screens asking for AccountInfoViewModel each get
        // their own instance. Any state they have in common can only come through a singleton both
        // of them resolve.
        val definition = BeanDefinition(rootQualifier, AccountInfoViewModel::class, null, DefinitionLambda(10), kind, emptyList())
        val factory = FactoryInstanceFactory(definition)
        module.indexPrimaryType(factory)
        KoinDefinition(module, factory)
        val definition1 = BeanDefinition(rootQualifier, MyAccountMenuViewModel::class, null, DefinitionLambda(11), kind, emptyList())
        val factory1 = FactoryInstanceFactory(definition1)
        module.indexPrimaryType(factory1)
        KoinDefinition(module, factory1)
        val definition2 = BeanDefinition(rootQualifier, AccountSettingsViewModel::class, null, DefinitionLambda(12), kind, emptyList())
        val factory2 = FactoryInstanceFactory(definition2)
        module.indexPrimaryType(factory2)
        KoinDefinition(module, factory2)
        // This is the mobile ManageProfilesViewModel. It is a different class from the TV
        // ProfilesViewModel registered in the fallback branch, so their keys never collide.
        val definition3 = BeanDefinition(rootQualifier, ManageProfilesViewModel::class, null, DefinitionLambda(13), kind, emptyList())
        val factory3 = FactoryInstanceFactory(definition3)
        module.indexPrimaryType(factory3)
        KoinDefinition(module, factory3)
    }

    /**
     * Registers one shared NavigatorFactory singleton and ActivityNavigator as a factory, so each
     * lookup gets a new navigator while all of them use the same factory object.
     */
    private fun configureNavigatorModule(module: Module): Unit {
        val rootQualifier = ScopeRegistry.rootScopeQualifier
        val kind = Kind.Singleton
        val definition = BeanDefinition(rootQualifier, NavigatorFactory::class, null, DefinitionLambda(15), kind, emptyList())
        val factory = SingleInstanceFactory(definition)
        module.indexPrimaryType(factory)
        // This branch has only one singleton, so the flag is read inline instead of being cached
        // in a local.
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory)
        }
        KoinDefinition(module, factory)
        val kind1 = Kind.Factory
        // A factory binding means ActivityNavigator is rebuilt on every lookup. Whatever it holds
        // is private to the caller that resolved it.
        val definition1 = BeanDefinition(rootQualifier, ActivityNavigator::class, null, DefinitionLambda(16), kind1, emptyList())
        val factory1 = FactoryInstanceFactory(definition1)
        module.indexPrimaryType(factory1)
        KoinDefinition(module, factory1)
    }

    /**
     * Registers the largest group: five voting and poll singletons (VoteRestApi, VoteApi, PollApi,
     * VoteTrackingState, PollService) followed by fifteen view models as factories. Only the five
     * singletons take part in eager creation; everything from VotingViewModel onward is built per
     * lookup.
     */
    private fun configurePollModule(module: Module): Unit {
        val rootQualifier = ScopeRegistry.rootScopeQualifier
        val kind = Kind.Singleton
        // VoteRestApi and VoteApi are indexed as two separate keys. Registering both does not make
        // a lookup for one return the other's instance; only a secondary type, as used in index
        // 11, would add such a key.
        val definition = BeanDefinition(rootQualifier, VoteRestApi::class, null, DefinitionLambda(25), kind, emptyList())
        val factory = SingleInstanceFactory(definition)
        module.indexPrimaryType(factory)
        val createdAtStart = module._createdAtStart
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory)
        }
        KoinDefinition(module, factory)
        // From here the builders come from DefinitionFactory objects instead of DefinitionLambda
        // objects. BeanDefinition only needs a function of the scope and parameters in this slot,
        // so either object type fills it the same way.
        val definition1 = BeanDefinition(rootQualifier, VoteApi::class, null, DefinitionFactory(6), kind, emptyList())
        val factory1 = SingleInstanceFactory(definition1)
        module.indexPrimaryType(factory1)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory1)
        }
        KoinDefinition(module, factory1)
        val definition2 = BeanDefinition(rootQualifier, PollApi::class, null, DefinitionFactory(7), kind, emptyList())
        val factory2 = SingleInstanceFactory(definition2)
        module.indexPrimaryType(factory2)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory2)
        }
        KoinDefinition(module, factory2)
        // As a root-scope singleton, VoteTrackingState is the same object for every voting screen
        // that resolves it. Whatever it holds stays alive until the Koin application stops.
        val definition3 = BeanDefinition(rootQualifier, VoteTrackingState::class, null, DefinitionFactory(8), kind, emptyList())
        val factory3 = SingleInstanceFactory(definition3)
        module.indexPrimaryType(factory3)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory3)
        }
        KoinDefinition(module, factory3)
        // PollService is the last singleton in this method and the last one checked against
        // createdAtStart.
        val definition4 = BeanDefinition(rootQualifier, PollService::class, null, DefinitionFactory(9), kind, emptyList())
        val factory4 = SingleInstanceFactory(definition4)
        module.indexPrimaryType(factory4)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory4)
        }
        KoinDefinition(module, factory4)
        // kind1 marks the switch to per-lookup view models. Every remaining definition in this
        // method uses it, and none of them reaches prepareForCreationAtStart.
        val kind1 = Kind.Factory
        val definition5 = BeanDefinition(rootQualifier, VotingViewModel::class, null, DefinitionFactory(10), kind1, emptyList())
        val factory5 = FactoryInstanceFactory(definition5)
        module.indexPrimaryType(factory5)
        KoinDefinition(module, factory5)
        val definition6 = BeanDefinition(rootQualifier, EliminationVotingViewModel::class, null, DefinitionFactory(11), kind1, emptyList())
        val factory6 = FactoryInstanceFactory(definition6)
        module.indexPrimaryType(factory6)
        KoinDefinition(module, factory6)
        val definition7 = BeanDefinition(rootQualifier, EliminationVoteBudgetSpentViewModel::class, null, DefinitionFactory(12), kind1, emptyList())
        val factory7 = FactoryInstanceFactory(definition7)
        module.indexPrimaryType(factory7)
        KoinDefinition(module, factory7)
        val definition8 = BeanDefinition(rootQualifier, EliminationLoginPromptViewModel::class, null, DefinitionFactory(13), kind1, emptyList())
        val factory8 = FactoryInstanceFactory(definition8)
        module.indexPrimaryType(factory8)
        KoinDefinition(module, factory8)
        val definition9 = BeanDefinition(rootQualifier, SurveyLoginPromptViewModel::class, null, DefinitionFactory(14), kind1, emptyList())
        val factory9 = FactoryInstanceFactory(definition9)
        module.indexPrimaryType(factory9)
        KoinDefinition(module, factory9)
        // The builder class changes back to DefinitionLambda mid-group, and then to
        // DefinitionFactory again at SurveyOptionListViewModel. The lookup behaviour is unchanged,
        // because each builder only fills the definition slot.
        val definition10 = BeanDefinition(rootQualifier, EliminationVoteSuccessViewModel::class, null, DefinitionLambda(26), kind1, emptyList())
        val factory10 = FactoryInstanceFactory(definition10)
        module.indexPrimaryType(factory10)
        KoinDefinition(module, factory10)
        val definition11 = BeanDefinition(rootQualifier, AutomaticOpenConfirmViewModel::class, null, DefinitionLambda(27), kind1, emptyList())
        val factory11 = FactoryInstanceFactory(definition11)
        module.indexPrimaryType(factory11)
        KoinDefinition(module, factory11)
        val definition12 = BeanDefinition(rootQualifier, PlayerPollViewModel::class, null, DefinitionLambda(28), kind1, emptyList())
        val factory12 = FactoryInstanceFactory(definition12)
        module.indexPrimaryType(factory12)
        KoinDefinition(module, factory12)
        val definition13 = BeanDefinition(rootQualifier, SurveyResultListViewModel::class, null, DefinitionLambda(29), kind1, emptyList())
        val factory13 = FactoryInstanceFactory(definition13)
        module.indexPrimaryType(factory13)
        KoinDefinition(module, factory13)
        val definition14 = BeanDefinition(rootQualifier, SurveyOptionListViewModel::class, null, DefinitionFactory(0), kind1, emptyList())
        val factory14 = FactoryInstanceFactory(definition14)
        module.indexPrimaryType(factory14)
        KoinDefinition(module, factory14)
        val definition15 = BeanDefinition(rootQualifier, VoteContestantsViewModel::class, null, DefinitionFactory(1), kind1, emptyList())
        val factory15 = FactoryInstanceFactory(definition15)
        module.indexPrimaryType(factory15)
        KoinDefinition(module, factory15)
        // The mobile and the TV EliminationVotingViewModel share a simple name, so the TV one is
        // written fully qualified. They are different classes, so they form different index keys
        // and both live in this module. A caller gets whichever class it names.
        val definition16 = BeanDefinition(
            rootQualifier,
            se.tv4.tv4play.ui.tv.player.voting.EliminationVotingViewModel::class,
            null,
            DefinitionFactory(2),
            kind1,
            emptyList()
        )
        val factory16 = FactoryInstanceFactory(definition16)
        module.indexPrimaryType(factory16)
        KoinDefinition(module, factory16)
        val definition17 = BeanDefinition(rootQualifier, EliminationVotingSuccessViewModel::class, null, DefinitionFactory(3), kind1, emptyList())
        val factory17 = FactoryInstanceFactory(definition17)
        module.indexPrimaryType(factory17)
        KoinDefinition(module, factory17)
        val definition18 = BeanDefinition(rootQualifier, PollsViewModel::class, null, DefinitionFactory(4), kind1, emptyList())
        val factory18 = FactoryInstanceFactory(definition18)
        module.indexPrimaryType(factory18)
        KoinDefinition(module, factory18)
        // This is the last factory of the poll group. All fifteen view models here use the root
        // scope and no qualifier, so each class can be registered only once across the loaded
        // root-scope modules.
        val definition19 = BeanDefinition(rootQualifier, EliminationAllBudgetSpentViewModel::class, null, DefinitionFactory(5), kind1, emptyList())
        val factory19 = FactoryInstanceFactory(definition19)
        module.indexPrimaryType(factory19)
        KoinDefinition(module, factory19)
    }

    /**
     * Registers thirteen storage singletons, from the advertising and analytics settings stores
     * through to the poll, Reno and info-toaster stores. They share one kind and one cached
     * createdAtStart flag. With an eager module, every store's definition runs while Koin creates
     * eager instances, not when a screen first asks for it.
     */
    private fun configurePreferencesModule(module: Module): Unit {
        val rootQualifier = ScopeRegistry.rootScopeQualifier
        val kind = Kind.Singleton
        // Each store is keyed only by its own type, with no qualifier and no secondary types. The
        // app therefore gets exactly one instance of each class per Koin application, and a lookup
        // by an interface the store might implement finds nothing.
        val definition = BeanDefinition(rootQualifier, AdvertisingSettingsStore::class, null, DefinitionFactory(16), kind, emptyList())
        val factory = SingleInstanceFactory(definition)
        module.indexPrimaryType(factory)
        val createdAtStart = module._createdAtStart
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory)
        }
        KoinDefinition(module, factory)
        // The DefinitionFactory numbers in this method run 16 and then 20 to 28, with 17 to 19
        // used further down. Across this class, no DefinitionFactory number is used twice, which
        // keeps each registered type tied to its own builder.
        val definition1 = BeanDefinition(rootQualifier, AnalyticsSettingsStore::class, null, DefinitionFactory(20), kind, emptyList())
        val factory1 = SingleInstanceFactory(definition1)
        module.indexPrimaryType(factory1)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory1)
        }
        KoinDefinition(module, factory1)
        val definition2 = BeanDefinition(rootQualifier, AppRatingStore::class, null, DefinitionFactory(21), kind, emptyList())
        val factory2 = SingleInstanceFactory(definition2)
        module.indexPrimaryType(factory2)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory2)
        }
        KoinDefinition(module, factory2)
        val definition3 = BeanDefinition(rootQualifier, EngineeringSettingsStore::class, null, DefinitionFactory(22), kind, emptyList())
        val factory3 = SingleInstanceFactory(definition3)
        module.indexPrimaryType(factory3)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory3)
        }
        KoinDefinition(module, factory3)
        val definition4 = BeanDefinition(rootQualifier, PlayerSettingsStore::class, null, DefinitionFactory(23), kind, emptyList())
        val factory4 = SingleInstanceFactory(definition4)
        module.indexPrimaryType(factory4)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory4)
        }
        KoinDefinition(module, factory4)
        // MessageStore is a separate singleton from the ServiceMessagesService in the message
        // group. Resolving one never yields the other.
        val definition5 = BeanDefinition(rootQualifier, MessageStore::class, null, DefinitionFactory(24), kind, emptyList())
        val factory5 = SingleInstanceFactory(definition5)
        module.indexPrimaryType(factory5)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory5)
        }
        KoinDefinition(module, factory5)
        val definition6 = BeanDefinition(rootQualifier, UserStore::class, null, DefinitionFactory(25), kind, emptyList())
        val factory6 = SingleInstanceFactory(definition6)
        module.indexPrimaryType(factory6)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory6)
        }
        KoinDefinition(module, factory6)
        val definition7 = BeanDefinition(rootQualifier, NotificationStore::class, null, DefinitionFactory(26), kind, emptyList())
        val factory7 = SingleInstanceFactory(definition7)
        module.indexPrimaryType(factory7)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory7)
        }
        KoinDefinition(module, factory7)
        // PushNextContentStore follows the same singleton path; with a lazy module it is built
        // only when something first resolves it.
        val definition8 = BeanDefinition(rootQualifier, PushNextContentStore::class, null, DefinitionFactory(27), kind, emptyList())
        val factory8 = SingleInstanceFactory(definition8)
        module.indexPrimaryType(factory8)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory8)
        }
        KoinDefinition(module, factory8)
        // RemoteConfigStore is registered here alongside the storage stores and resolves by its
        // own type exactly like them.
        val definition9 = BeanDefinition(rootQualifier, RemoteConfigStore::class, null, DefinitionFactory(28), kind, emptyList())
        val factory9 = SingleInstanceFactory(definition9)
        module.indexPrimaryType(factory9)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory9)
        }
        KoinDefinition(module, factory9)
        val definition10 = BeanDefinition(rootQualifier, PollStore::class, null, DefinitionFactory(17), kind, emptyList())
        val factory10 = SingleInstanceFactory(definition10)
        module.indexPrimaryType(factory10)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory10)
        }
        KoinDefinition(module, factory10)
        // RenoStore is indexed only under its own class. The Reno network pieces in index 12 are
        // separate registrations, and resolving one of them does not create this store.
        val definition11 = BeanDefinition(rootQualifier, RenoStore::class, null, DefinitionFactory(18), kind, emptyList())
        val factory11 = SingleInstanceFactory(definition11)
        module.indexPrimaryType(factory11)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory11)
        }
        KoinDefinition(module, factory11)
        // InfoToastersStore closes the group. Its builder is DefinitionFactory(19), the last of
        // the three numbers skipped at the start of this method.
        val definition12 = BeanDefinition(rootQualifier, InfoToastersStore::class, null, DefinitionFactory(19), kind, emptyList())
        val factory12 = SingleInstanceFactory(definition12)
        module.indexPrimaryType(factory12)
        if (createdAtStart) {
            module.prepareForCreationAtStart(factory12)
        }
        KoinDefinition(module, factory12)
    }

    /**
     * Dispatches on the index fixed at construction and casts value to the receiver its branch
     * expects. A value of the wrong type, or null, makes the cast throw before any definition is
     * built or indexed. Every branch returns Unit, which is the result Koin's module lambdas and
     * Ktor's plugin configuration lambdas produce.
     */
    override fun invoke(value: Any?): Any? {
        when (index) {
            // Indexes 0, 1, 2, 4, 8 and 10 delegate to the private methods above; the other
            // indexes build their definitions inline. Both routes use the same
            // construct-index-queue steps, so a registration behaves the same whichever route it
            // takes.
            0 -> return configureMainModule(value as Module)
            1 -> return configureMessageModule(value as Module)
            2 -> return configureMyAccountModule(value as Module)
            // Index 3 registers only MyListViewModel, as a factory, so even an eager module builds
            // nothing from this branch at startup.
            3 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, MyListViewModel::class, null, DefinitionLambda(14), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                return Unit
            }
            4 -> return configureNavigatorModule(value as Module)
            // Index 5 registers the notification group. NotificationSettingsService,
            // AirshipInboxService and NotificationsInitializer are singletons. With an eager
            // module, the definitions of all three run while Koin creates eager instances, before
            // any screen asks for them.
            5 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, NotificationSettingsService::class, null, DefinitionLambda(17), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                // AirshipInboxService is keyed by its own class only, so code that resolves it by
                // some other type will not reach this definition.
                val definition1 = BeanDefinition(rootQualifier, AirshipInboxService::class, null, DefinitionLambda(18), kind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                val definition2 = BeanDefinition(rootQualifier, NotificationsInitializer::class, null, DefinitionLambda(19), kind, emptyList())
                val factory2 = SingleInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory2)
                }
                KoinDefinition(module, factory2)
                // NotificationCenterViewModel uses the factory kind, so each notification screen
                // gets a new instance while sharing the three singleton services above.
                val kind1 = Kind.Factory
                val definition3 = BeanDefinition(rootQualifier, NotificationCenterViewModel::class, null, DefinitionLambda(20), kind1, emptyList())
                val factory3 = FactoryInstanceFactory(definition3)
                module.indexPrimaryType(factory3)
                KoinDefinition(module, factory3)
                return Unit
            }
            // Index 6 registers PageApi and ContentPageUrlLauncher as shared singletons, and
            // MobileContentPageViewModel as a factory that is rebuilt for each page screen.
            6 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, PageApi::class, null, DefinitionLambda(21), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                // ContentPageUrlLauncher is a singleton, so every page screen that resolves it
                // gets the same launcher object.
                val definition1 = BeanDefinition(rootQualifier, ContentPageUrlLauncher::class, null, DefinitionLambda(22), kind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                val kind1 = Kind.Factory
                val definition2 = BeanDefinition(rootQualifier, MobileContentPageViewModel::class, null, DefinitionLambda(23), kind1, emptyList())
                val factory2 = FactoryInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                KoinDefinition(module, factory2)
                return Unit
            }
            // Index 7 registers only PanelApi, as a singleton that follows the module's
            // createdAtStart flag.
            7 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, PanelApi::class, null, DefinitionLambda(24), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                return Unit
            }
            8 -> return configurePollModule(value as Module)
            // Index 9 registers PortabilityViewModel as a factory. Its builder,
            // DefinitionFactory(15), is the one number of that class not used by the poll,
            // preferences or recommendation registrations.
            9 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, PortabilityViewModel::class, null, DefinitionFactory(15), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                return Unit
            }
            10 -> return configurePreferencesModule(value as Module)
            // Index 11 registers the recommendation channel singletons.
            // RecommendationChannelInitializer is also listed under RecentViewWatcher as a
            // secondary type.
            11 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                // RecommendationChannelUpdater is a plain singleton keyed by its own class. It
                // uses DefinitionFactory(29), the highest number of that class in this file.
                val definition = BeanDefinition(rootQualifier, RecommendationChannelUpdater::class, null, DefinitionFactory(29), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                // listOf(RecentViewWatcher::class) makes the initializer answer RecentViewWatcher
                // lookups as well. Because the factory is a SingleInstanceFactory,
                // get<RecentViewWatcher>() and get<RecommendationChannelInitializer>() return the
                // same object.
                val definition1 = BeanDefinition(rootQualifier, RecommendationChannelInitializer::class, null, ServiceDefinitions(0), kind, listOf(RecentViewWatcher::class))
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                // indexSecondaryTypes adds one key for each entry in the definition's secondary
                // types. Without this call, the list above would be stored but never indexed, and
                // a RecentViewWatcher lookup would not resolve. Any other root-scope definition
                // that claims RecentViewWatcher would collide with this key.
                module.indexSecondaryTypes(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                return Unit
            }
            // Index 12 registers the RenoApi singleton plus two qualified singletons, a trust
            // manager and an HTTP client, both keyed by qualifiers taken from RenoModule.
            12 -> {
                val module = value as Module
                // Fetched before the definitions but used only by the HttpClient registration at
                // the end of this branch.
                val clientQualifier = RenoModule.renoWebSocketClientQualifier
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                // RenoApi has no qualifier, so it resolves by type alone. Its builder,
                // ServiceDefinitions(1), is the one that may ask for the qualified client and
                // trust manager registered next.
                val definition = BeanDefinition(rootQualifier, RenoApi::class, null, ServiceDefinitions(1), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                val trustManagerQualifier = RenoModule.renoWebSocketTrustManagerQualifier
                // Because a qualifier is given, this X509TrustManager is reached only by passing
                // renoWebSocketTrustManagerQualifier. An unqualified X509TrustManager lookup does
                // not match it, and other trust managers can be registered without colliding.
                val definition1 = BeanDefinition(rootQualifier, X509TrustManager::class, trustManagerQualifier, ServiceDefinitions(2), kind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                // The HttpClient is also keyed by a qualifier, so this client stays separate from
                // any other HttpClient binding, and callers must pass renoWebSocketClientQualifier
                // to get it. As a singleton, one client is shared for the lifetime of the root
                // scope.
                val definition2 = BeanDefinition(rootQualifier, HttpClient::class, clientQualifier, ServiceDefinitions(3), kind, emptyList())
                val factory2 = SingleInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory2)
                }
                KoinDefinition(module, factory2)
                return Unit
            }
            13 -> {
                // WebSockets plugin setup: Gson converter and a 60 s ping interval
                val config = value as WebSockets.Config
                // With a content converter set, the sendSerialized and receiveDeserialized calls
                // on a Ktor WebSocket session convert frames through Gson. Without a converter
                // those calls fail, because the plugin has nothing to serialize with.
                config.contentConverter = GsonWebsocketContentConverter()
                // Ktor reads pingInterval in milliseconds. Writing 60L instead would ping every 60
                // ms, not every minute.
                config.pingInterval = 60_000L
                return Unit
            }
            // Index 14 registers SearchApi and SearchService as singletons and SearchViewModel as
            // a factory, so every mobile search screen gets its own view model and shares one
            // service.
            14 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, SearchApi::class, null, ServiceDefinitions(4), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                // SearchService shares the createdAtStart value cached for SearchApi above. The
                // two are either both built at startup or both built on first use.
                val definition1 = BeanDefinition(rootQualifier, SearchService::class, null, ServiceDefinitions(5), kind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                val kind1 = Kind.Factory
                val definition2 = BeanDefinition(rootQualifier, SearchViewModel::class, null, ServiceDefinitions(6), kind1, emptyList())
                val factory2 = FactoryInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                KoinDefinition(module, factory2)
                return Unit
            }
            // Index 15 registers nine API and auth singletons, from PlayableAssetApi through
            // ChildProfilesConfigurationApi. All of them share one cached createdAtStart value, so
            // with an eager module all nine definitions run while Koin creates eager instances.
            15 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, PlayableAssetApi::class, null, ServiceDefinitions(7), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                val definition1 = BeanDefinition(rootQualifier, AuthApi::class, null, ServiceDefinitions(8), kind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                // As a root-scope singleton, AuthService is the same object for every caller until
                // the Koin application stops. AuthApi, just above, is a separate key and a
                // separate instance.
                val definition2 = BeanDefinition(rootQualifier, AuthService::class, null, ServiceDefinitions(9), kind, emptyList())
                val factory2 = SingleInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory2)
                }
                KoinDefinition(module, factory2)
                val definition3 = BeanDefinition(rootQualifier, ActivationService::class, null, ServiceDefinitions(10), kind, emptyList())
                val factory3 = SingleInstanceFactory(definition3)
                module.indexPrimaryType(factory3)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory3)
                }
                KoinDefinition(module, factory3)
                val definition4 = BeanDefinition(rootQualifier, LandingPageTrailerApi::class, null, ServiceDefinitions(11), kind, emptyList())
                val factory4 = SingleInstanceFactory(definition4)
                module.indexPrimaryType(factory4)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory4)
                }
                KoinDefinition(module, factory4)
                val definition5 = BeanDefinition(rootQualifier, RecommendationApi::class, null, ServiceDefinitions(12), kind, emptyList())
                val factory5 = SingleInstanceFactory(definition5)
                module.indexPrimaryType(factory5)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory5)
                }
                KoinDefinition(module, factory5)
                val definition6 = BeanDefinition(rootQualifier, TermsApi::class, null, ServiceDefinitions(13), kind, emptyList())
                val factory6 = SingleInstanceFactory(definition6)
                module.indexPrimaryType(factory6)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory6)
                }
                KoinDefinition(module, factory6)
                val definition7 = BeanDefinition(rootQualifier, UserApi::class, null, ServiceDefinitions(14), kind, emptyList())
                val factory7 = SingleInstanceFactory(definition7)
                module.indexPrimaryType(factory7)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory7)
                }
                KoinDefinition(module, factory7)
                val definition8 = BeanDefinition(rootQualifier, ChildProfilesConfigurationApi::class, null, ServiceDefinitions(15), kind, emptyList())
                val factory8 = SingleInstanceFactory(definition8)
                module.indexPrimaryType(factory8)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory8)
                }
                KoinDefinition(module, factory8)
                return Unit
            }
            // Index 16 registers ShowAllViewModel as a factory, so each show-all screen resolves a
            // new instance.
            16 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, ShowAllViewModel::class, null, ServiceDefinitions(16), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                return Unit
            }
            // Index 17 registers TvSearchViewModel as a factory. It is a different class from
            // SearchViewModel in index 14, so the two never share keys or instances.
            17 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, TvSearchViewModel::class, null, ServiceDefinitions(17), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                return Unit
            }
            // Index 18 registers TableauApi as a singleton and five tableau view models, mobile
            // and TV, as factories.
            18 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, TableauApi::class, null, ServiceDefinitions(18), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                val kind1 = Kind.Factory
                // Sports, list-toggle, overlay-tab and channel view models all use kind1
                // (Factory). Only TableauApi above is shared between them.
                val definition1 = BeanDefinition(rootQualifier, SportsTableauViewModel::class, null, ServiceDefinitions(19), kind1, emptyList())
                val factory1 = FactoryInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                KoinDefinition(module, factory1)
                val definition2 = BeanDefinition(rootQualifier, TableauListToggleViewModel::class, null, ServiceDefinitions(20), kind1, emptyList())
                val factory2 = FactoryInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                KoinDefinition(module, factory2)
                val definition3 = BeanDefinition(rootQualifier, TVOverlayTabsViewModel::class, null, ServiceDefinitions(21), kind1, emptyList())
                val factory3 = FactoryInstanceFactory(definition3)
                module.indexPrimaryType(factory3)
                KoinDefinition(module, factory3)
                val definition4 = BeanDefinition(rootQualifier, ChannelsTableauViewModel::class, null, ServiceDefinitions(22), kind1, emptyList())
                val factory4 = FactoryInstanceFactory(definition4)
                module.indexPrimaryType(factory4)
                KoinDefinition(module, factory4)
                val definition5 = BeanDefinition(rootQualifier, TvChannelsTableauViewModel::class, null, ServiceDefinitions(23), kind1, emptyList())
                val factory5 = FactoryInstanceFactory(definition5)
                module.indexPrimaryType(factory5)
                KoinDefinition(module, factory5)
                return Unit
            }
            // Index 19 registers the tracking group: eight singletons and one factory. The kind
            // switches to Factory for ImpressionCache only and then back to Singleton, so
            // ImpressionCache is the one entry here that skips the createdAtStart check.
            19 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                // CoreTrackingLogger is the first singleton here, and its read of _createdAtStart
                // is cached and reused for the seven other singletons in this branch.
                val definition = BeanDefinition(rootQualifier, CoreTrackingLogger::class, null, ServiceDefinitions(24), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                val definition1 = BeanDefinition(rootQualifier, TrackingManager::class, null, ServiceDefinitions(25), kind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                val kind1 = Kind.Factory
                // ImpressionCache is a factory, so each lookup gets its own object, and nothing
                // stored in one instance is visible through another instance.
                val definition2 = BeanDefinition(rootQualifier, ImpressionCache::class, null, ServiceDefinitions(26), kind1, emptyList())
                val factory2 = FactoryInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                KoinDefinition(module, factory2)
                // kind still holds Kind.Singleton here, because only kind1 was set to Factory.
                // StreamTracker therefore goes back through SingleInstanceFactory and the eager
                // check.
                val definition3 = BeanDefinition(rootQualifier, StreamTracker::class, null, ServiceDefinitions(27), kind, emptyList())
                val factory3 = SingleInstanceFactory(definition3)
                module.indexPrimaryType(factory3)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory3)
                }
                KoinDefinition(module, factory3)
                val definition4 = BeanDefinition(rootQualifier, StreamPlayerTracker::class, null, ServiceDefinitions(28), kind, emptyList())
                val factory4 = SingleInstanceFactory(definition4)
                module.indexPrimaryType(factory4)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory4)
                }
                KoinDefinition(module, factory4)
                val definition5 = BeanDefinition(rootQualifier, CrashAnalytics::class, null, ServiceDefinitions(29), kind, emptyList())
                val factory5 = SingleInstanceFactory(definition5)
                module.indexPrimaryType(factory5)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory5)
                }
                KoinDefinition(module, factory5)
                // From SifoTrackerClient on, the builders come from DefinitionDispatcher2. Lookup
                // works exactly as for the definitions above; only the object filling the
                // definition slot differs.
                val definition6 = BeanDefinition(rootQualifier, SifoTrackerClient::class, null, DefinitionDispatcher2(0), kind, emptyList())
                val factory6 = SingleInstanceFactory(definition6)
                module.indexPrimaryType(factory6)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory6)
                }
                KoinDefinition(module, factory6)
                val definition7 = BeanDefinition(rootQualifier, AdobeAnalyticsProvider::class, null, DefinitionDispatcher2(1), kind, emptyList())
                val factory7 = SingleInstanceFactory(definition7)
                module.indexPrimaryType(factory7)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory7)
                }
                KoinDefinition(module, factory7)
                val definition8 = BeanDefinition(rootQualifier, SnowplowTracker::class, null, DefinitionDispatcher2(2), kind, emptyList())
                val factory8 = SingleInstanceFactory(definition8)
                module.indexPrimaryType(factory8)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory8)
                }
                KoinDefinition(module, factory8)
                return Unit
            }
            // Index 20 registers TvHubViewModel as a factory.
            20 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, TvHubViewModel::class, null, DefinitionDispatcher2(3), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                return Unit
            }
            // Index 21 registers ClipsPageUseCase as a factory rather than a singleton, so it is
            // rebuilt for each lookup, unlike MessagesToShowUseCase in the message group.
            21 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, ClipsPageUseCase::class, null, DefinitionDispatcher2(4), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                return Unit
            }
            // Index 22 registers WorkManager as a singleton, so the container hands out one
            // WorkManager reference. With an eager module, its definition runs while Koin creates
            // eager instances.
            22 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, WorkManager::class, null, DefinitionDispatcher2(5), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                return Unit
            }
            // Index 23 registers BottomNavigationViewModel and ToolbarViewModel as factories
            // sharing a single kind value.
            23 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, BottomNavigationViewModel::class, null, DefinitionDispatcher2(6), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                val definition1 = BeanDefinition(rootQualifier, ToolbarViewModel::class, null, DefinitionDispatcher2(7), kind, emptyList())
                val factory1 = FactoryInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                KoinDefinition(module, factory1)
                return Unit
            }
            // Index 24 registers ClipsPageViewModel as a factory.
            24 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, ClipsPageViewModel::class, null, DefinitionDispatcher2(8), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                return Unit
            }
            // Index 25 registers the player group. CardPlayer, TrailerPlayer and the clip and
            // countdown view models are factories. PlayerLauncher, CastProviderHolder and
            // PlayerConfigurationProvider are singletons. Then PlayerViewModel, NavigatorViewModel
            // and PlayerEpisodesViewModel return to the factory kind.
            25 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                // CardPlayer is a factory, so each lookup builds a new player object; nothing here
                // keeps or releases it, and its lifetime belongs to whoever resolved it.
                val definition = BeanDefinition(rootQualifier, CardPlayer::class, null, DefinitionDispatcher2(9), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                val definition1 = BeanDefinition(rootQualifier, TrailerPlayer::class, null, DefinitionDispatcher2(12), kind, emptyList())
                val factory1 = FactoryInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                KoinDefinition(module, factory1)
                val definition2 = BeanDefinition(rootQualifier, ClipPlayerViewModel::class, null, DefinitionDispatcher2(13), kind, emptyList())
                val factory2 = FactoryInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                KoinDefinition(module, factory2)
                val definition3 = BeanDefinition(rootQualifier, ClipListViewModel::class, null, DefinitionDispatcher2(14), kind, emptyList())
                val factory3 = FactoryInstanceFactory(definition3)
                module.indexPrimaryType(factory3)
                KoinDefinition(module, factory3)
                val definition4 = BeanDefinition(rootQualifier, NextClipViewModel::class, null, DefinitionDispatcher2(15), kind, emptyList())
                val factory4 = FactoryInstanceFactory(definition4)
                module.indexPrimaryType(factory4)
                KoinDefinition(module, factory4)
                val definition5 = BeanDefinition(rootQualifier, CountDownViewModel::class, null, DefinitionDispatcher2(16), kind, emptyList())
                val factory5 = FactoryInstanceFactory(definition5)
                module.indexPrimaryType(factory5)
                KoinDefinition(module, factory5)
                // In this branch kind1 is Singleton, the opposite of its meaning in most other
                // branches. The three definitions that use it are the only eager candidates here.
                val kind1 = Kind.Singleton
                val definition6 = BeanDefinition(rootQualifier, PlayerLauncher::class, null, DefinitionDispatcher2(17), kind1, emptyList())
                val factory6 = SingleInstanceFactory(definition6)
                module.indexPrimaryType(factory6)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory6)
                }
                KoinDefinition(module, factory6)
                // CastProviderHolder as a singleton means every player screen that resolves it
                // sees the same holder object.
                val definition7 = BeanDefinition(rootQualifier, CastProviderHolder::class, null, DefinitionDispatcher2(18), kind1, emptyList())
                val factory7 = SingleInstanceFactory(definition7)
                module.indexPrimaryType(factory7)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory7)
                }
                KoinDefinition(module, factory7)
                val definition8 = BeanDefinition(rootQualifier, PlayerConfigurationProvider::class, null, DefinitionDispatcher2(19), kind1, emptyList())
                val factory8 = SingleInstanceFactory(definition8)
                module.indexPrimaryType(factory8)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory8)
                }
                KoinDefinition(module, factory8)
                // These three use kind again, which in this branch is Kind.Factory. Each player
                // screen therefore resolves its own PlayerViewModel while sharing the launcher and
                // configuration singletons above.
                val definition9 = BeanDefinition(rootQualifier, PlayerViewModel::class, null, DefinitionDispatcher2(20), kind, emptyList())
                val factory9 = FactoryInstanceFactory(definition9)
                module.indexPrimaryType(factory9)
                KoinDefinition(module, factory9)
                val definition10 = BeanDefinition(rootQualifier, NavigatorViewModel::class, null, DefinitionDispatcher2(10), kind, emptyList())
                val factory10 = FactoryInstanceFactory(definition10)
                module.indexPrimaryType(factory10)
                KoinDefinition(module, factory10)
                val definition11 = BeanDefinition(rootQualifier, PlayerEpisodesViewModel::class, null, DefinitionDispatcher2(11), kind, emptyList())
                val factory11 = FactoryInstanceFactory(definition11)
                module.indexPrimaryType(factory11)
                KoinDefinition(module, factory11)
                return Unit
            }
            // Index 26 registers the two app lifecycle job launchers as singletons and
            // SplashViewModel as a factory.
            26 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                // As root-scope singletons, each launcher exists once per Koin application. With
                // an eager module, both definitions run while Koin creates eager instances, before
                // any splash screen resolves them.
                val definition = BeanDefinition(rootQualifier, AppLifecycleJobLauncher::class, null, DefinitionDispatcher2(21), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                val createdAtStart = module._createdAtStart
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                val definition1 = BeanDefinition(rootQualifier, AppLifecyclePostSplashJobLauncher::class, null, DefinitionDispatcher2(22), kind, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                val kind1 = Kind.Factory
                val definition2 = BeanDefinition(rootQualifier, SplashViewModel::class, null, DefinitionDispatcher2(23), kind1, emptyList())
                val factory2 = FactoryInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                KoinDefinition(module, factory2)
                return Unit
            }
            // Index 27 registers TvCountDownViewModel as a factory and TvPlayerLauncher as a
            // singleton. TvPlayerLauncher is a different class from PlayerLauncher in index 25, so
            // both can be registered side by side.
            27 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                val definition = BeanDefinition(rootQualifier, TvCountDownViewModel::class, null, DefinitionDispatcher2(24), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                val kind1 = Kind.Singleton
                val definition1 = BeanDefinition(rootQualifier, TvPlayerLauncher::class, null, DefinitionDispatcher2(25), kind1, emptyList())
                val factory1 = SingleInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory1)
                }
                KoinDefinition(module, factory1)
                return Unit
            }
            // Index 28 registers OneTrustConsentManager as a shared singleton and
            // OneTrustConsentViewModel as a factory, so every consent screen works against the
            // same manager.
            28 -> {
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val definition = BeanDefinition(rootQualifier, OneTrustConsentManager::class, null, DefinitionDispatcher2(26), kind, emptyList())
                val factory = SingleInstanceFactory(definition)
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                KoinDefinition(module, factory)
                val kind1 = Kind.Factory
                val definition1 = BeanDefinition(rootQualifier, OneTrustConsentViewModel::class, null, DefinitionDispatcher2(27), kind1, emptyList())
                val factory1 = FactoryInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                KoinDefinition(module, factory1)
                return Unit
            }
            else -> {
                // Any index outside 0 to 28, including a negative one, lands here. For example,
                // ModuleConfigurator(29) and ModuleConfigurator(-1) both register the three
                // profile view models below.
                val module = value as Module
                val rootQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Factory
                // All three profile view models use the factory kind, so this branch builds
                // nothing at startup even in an eager module.
                val definition = BeanDefinition(rootQualifier, ProfilesViewModel::class, null, DefinitionDispatcher2(28), kind, emptyList())
                val factory = FactoryInstanceFactory(definition)
                module.indexPrimaryType(factory)
                KoinDefinition(module, factory)
                val definition1 = BeanDefinition(rootQualifier, ProfilesAddViewModel::class, null, DefinitionDispatcher2(29), kind, emptyList())
                val factory1 = FactoryInstanceFactory(definition1)
                module.indexPrimaryType(factory1)
                KoinDefinition(module, factory1)
                // ProfilesEditViewModel's builder is a LoggerDefinitionLambda from the lambdas
                // package. BeanDefinition treats it like every other builder in this class.
                val definition2 = BeanDefinition(rootQualifier, ProfilesEditViewModel::class, null, LoggerDefinitionLambda(0), kind, emptyList())
                val factory2 = FactoryInstanceFactory(definition2)
                module.indexPrimaryType(factory2)
                KoinDefinition(module, factory2)
                return Unit
            }
        }
    }
}
