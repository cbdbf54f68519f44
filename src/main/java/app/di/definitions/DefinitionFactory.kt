/*
 * Builds one object per call for Koin, choosing by caseIndex between view models, API clients, a
 * poll service and local stores. Each case fetches its inputs from the Koin scope with get, so a
 * case runs only if the types it asks for can also be resolved. PollService joins the poll API,
 * vote API, user store and poll store, and most voting view models get it. Many stores read and
 * write one shared preferences file, while case 17 opens a Room database.
 */
package app.di.definitions

import android.content.Context
import android.os.Build
import androidx.room.Room
import com.apollographql.apollo3.ApolloClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import se.tv4.tv4play.api.clientgateway.PollApi
import se.tv4.tv4play.api.clientgateway.impl.PollApiImpl
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigStoreImpl
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.storage.impl.AppDatabase
import se.tv4.tv4play.api.storage.impl.MIGRATION_3_4
import se.tv4.tv4play.api.storage.impl.MIGRATION_4_5
import se.tv4.tv4play.api.storage.impl.ads.AdvertisingSettingsStoreImpl
import se.tv4.tv4play.api.storage.impl.analytics.AnalyticsSettingsStoreImpl
import se.tv4.tv4play.api.storage.impl.engineering.EngineeringSettingsStoreImpl
import se.tv4.tv4play.api.storage.impl.message.MessageStoreImpl
import se.tv4.tv4play.api.storage.impl.notification.NotificationStoreImpl
import se.tv4.tv4play.api.storage.impl.player.PlayerSettingsStoreImpl
import se.tv4.tv4play.api.storage.impl.polls.PollStoreImpl
import se.tv4.tv4play.api.storage.impl.pushnextcontent.PushNextContentStoreImpl
import se.tv4.tv4play.api.storage.impl.rating.AppRatingStoreImpl
import se.tv4.tv4play.api.storage.impl.reno.RenoStoreImpl
import se.tv4.tv4play.api.storage.impl.toasters.InfoToastersStoreImpl
import se.tv4.tv4play.api.storage.impl.user.UserStoreImpl
import se.tv4.tv4play.api.vote.VoteApi
import se.tv4.tv4play.api.vote.impl.VoteApiImpl
import se.tv4.tv4play.api.vote.impl.VoteRestApi
import se.tv4.tv4play.di.GsonModule.lowerCaseGsonQualifier
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.impl.PollServiceImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.vote.VoteTrackingState
import se.tv4.tv4play.services.vote.impl.VoteTrackingStateImpl
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationLoginPromptViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVoteBudgetSpentViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.SurveyLoginPromptViewModel
import se.tv4.tv4play.ui.mobile.portability.PortabilityViewModel
import se.tv4.tv4play.ui.tv.player.voting.EliminationAllBudgetSpentViewModel
import se.tv4.tv4play.ui.tv.player.voting.EliminationVotingSuccessViewModel
import se.tv4.tv4play.ui.tv.player.voting.EliminationVotingViewModel
import se.tv4.tv4play.ui.tv.player.voting.PollsViewModel
import se.tv4.tv4play.ui.tv.player.voting.SurveyOptionListViewModel
import se.tv4.tv4play.ui.tv.player.voting.VoteContestantsViewModel
import se.tv4.tv4play.ui.tv.recommendations.RecentViewWatcher
import se.tv4.tv4play.ui.tv.recommendations.RecommendationChannelUpdater

// Koin definition body; caseIndex selects which dependency is built.
class DefinitionFactory(val caseIndex: Int) : Function2<Scope, ParametersHolder, Any?> {
    /**
     * No case reads [parameters]; every case builds its object from lookups in [scope] alone.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any? {
        // caseIndex 0 to 28 each pick one fixed type, and any other value, negative or above 28,
        // falls to the else branch. For example, 9 yields a PollServiceImpl, while 29 or -1 yields
        // the recommendation channel updater or null.
        return when (caseIndex) {
            // Cases 0 to 5 build view models from the TV player voting package, each needing only
            // a PollService, so resolving any of them also resolves whatever definition supplies
            // PollService.
            0 -> {
                SurveyOptionListViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            1 -> {
                VoteContestantsViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            // The imported TV player EliminationVotingViewModel; case 11 builds a different class
            // with the same simple name.
            2 -> {
                EliminationVotingViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            3 -> {
                EliminationVotingSuccessViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            4 -> {
                PollsViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            5 -> {
                EliminationAllBudgetSpentViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            6 -> {
                // Dispatchers.IO is passed in directly rather than looked up in the scope, so
                // swapping the dispatcher, for example in tests, requires editing this case.
                VoteApiImpl(
                    restApi = scope.get<VoteRestApi>(),
                    coroutineContext = Dispatchers.IO
                )
            }

            7 -> {
                // The ApolloClient lookup uses the qualifier named("gatewayApiClient"), so only a
                // definition registered under exactly that name matches, and an unqualified
                // ApolloClient is not used.
                PollApiImpl(
                    gatewayApiClient = scope.get<ApolloClient>(named("gatewayApiClient")),
                    ioDispatcher = Dispatchers.IO
                )
            }

            8 -> {
                // No lookups are made, so each call to invoke yields a new instance, and any state
                // shared between the view models of cases 11 and 12 depends on Koin reusing the
                // returned object.
                VoteTrackingStateImpl()
            }

            9 -> {
                // Needs PollApi, VoteApi, UserStore and PollStore in the scope; if any of them has
                // no definition, scope.get throws and no PollServiceImpl is built.
                PollServiceImpl(
                    api = scope.get<PollApi>(),
                    voteApi = scope.get<VoteApi>(),
                    userStore = scope.get<UserStore>(),
                    pollStore = scope.get<PollStore>(),
                    ioDispatcher = Dispatchers.IO
                )
            }

            10 -> {
                // Receives PollApi and PollStore directly as well as PollService, which holds its
                // own references to them.
                VotingViewModel(
                    api = scope.get<PollApi>(),
                    userStore = scope.get<UserStore>(),
                    pollStore = scope.get<PollStore>(),
                    pollService = scope.get<PollService>(),
                    trackingManager = scope.get<TrackingManager>()
                )
            }

            11 -> {
                // Written with its full package name because the TV player class of the same
                // simple name is imported and built in case 2.
                se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVotingViewModel(
                    pollService = scope.get<PollService>(),
                    userStore = scope.get<UserStore>(),
                    pollStore = scope.get<PollStore>(),
                    voteTrackingState = scope.get<VoteTrackingState>(),
                    trackingManager = scope.get<TrackingManager>()
                )
            }

            12 -> {
                // Takes the same five dependencies, in the same order, as the mobile elimination
                // voting view model in case 11.
                EliminationVoteBudgetSpentViewModel(
                    pollService = scope.get<PollService>(),
                    userStore = scope.get<UserStore>(),
                    pollStore = scope.get<PollStore>(),
                    voteTrackingState = scope.get<VoteTrackingState>(),
                    trackingManager = scope.get<TrackingManager>()
                )
            }

            13 -> {
                EliminationLoginPromptViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            14 -> {
                SurveyLoginPromptViewModel(
                    pollService = scope.get<PollService>()
                )
            }

            15 -> {
                // Built without any dependencies from the scope.
                PortabilityViewModel()
            }

            // Context.MODE_PRIVATE applies to every
            // getSharedPreferences call in this factory. The file name "advertising_settings" is
            // the key to data already stored on the device, so renaming it would leave that data
            // unread.
            16 -> {
                AdvertisingSettingsStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "advertising_settings",
                        Context.MODE_PRIVATE
                    )
                )
            }

            17 -> {
                // Each call builds a new AppDatabase over the file "tv4db". Room upgrades an
                // existing file only along the registered steps 3 to 4 and 4 to 5. No destructive
                // fallback is set, so a stored version with no chain of migrations to the current
                // schema makes opening the database fail.
                PollStoreImpl(
                    database = Room.databaseBuilder(
                        scope.get<Context>(),
                        AppDatabase::class.java,
                        "tv4db"
                    ).addMigrations(MIGRATION_3_4, MIGRATION_4_5).build(),
                    coroutineContext = Dispatchers.IO
                )
            }

            18 -> {
                // Cases 18, 19, 20, 23, 24, 25, 26 and 28 all open
                // "se.tv4.tv4play.shared_preferences". Android hands back the same
                // SharedPreferences object for a given name within a process, so these stores
                // share one key space, and a key written by one store can be read or overwritten
                // by another.
                RenoStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences",
                        Context.MODE_PRIVATE
                    )
                )
            }

            19 -> {
                InfoToastersStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences",
                        Context.MODE_PRIVATE
                    )
                )
            }

            20 -> {
                AnalyticsSettingsStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences", Context.MODE_PRIVATE
                    )
                )
            }

            21 -> {
                // "app_rater" is its own file, so rating data sits apart from the shared
                // preferences used by the other stores.
                AppRatingStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "app_rater",
                        Context.MODE_PRIVATE
                    )
                )
            }

            22 -> {
                // The Context is resolved once and used both to open "bs_engineering-preferences"
                // and to hand over its Resources.
                val context = scope.get<Context>()
                EngineeringSettingsStoreImpl(
                    prefs = context.getSharedPreferences(
                        "bs_engineering-preferences",
                        Context.MODE_PRIVATE
                    ),
                    res = context.getResources()
                )
            }

            23 -> {
                PlayerSettingsStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences",
                        Context.MODE_PRIVATE
                    )
                )
            }

            24 -> {
                MessageStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences", Context.MODE_PRIVATE
                    )
                )
            }

            25 -> {
                // Context and Gson are fetched before the constructor so that both can be passed
                // as named arguments.
                val context = scope.get<Context>()
                // Unqualified Gson lookup, unlike case 27. The two cases may therefore get
                // different Gson definitions, and changing either qualifier can change how stored
                // JSON is read back.
                val gson = scope.get<Gson>()
                UserStoreImpl(
                    preferences = context.getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences",
                        Context.MODE_PRIVATE
                    ),
                    gson = gson
                )
            }

            26 -> {
                // Also resolves UserStore, so building this store requires the user store
                // definition in the scope as well.
                NotificationStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences",
                        Context.MODE_PRIVATE
                    ),
                    userStore = scope.get<UserStore>()
                )
            }

            27 -> {
                val context = scope.get<Context>()
                // Uses lowerCaseGsonQualifier, so this store depends on the Gson definition
                // registered under that qualifier, not the unqualified one used by UserStoreImpl.
                val gson = scope.get<Gson>(lowerCaseGsonQualifier)
                PushNextContentStoreImpl(
                    prefs = context.getSharedPreferences(
                        "asset-repo",
                        Context.MODE_PRIVATE
                    ),
                    gson = gson
                )
            }

            28 -> {
                // Shares the common preferences file with the other stores listed at case 18, so
                // its keys must not clash with theirs.
                RemoteConfigStoreImpl(
                    prefs = scope.get<Context>().getSharedPreferences(
                        "se.tv4.tv4play.shared_preferences",
                        Context.MODE_PRIVATE
                    )
                )
            }

            else -> {
                // Below API level 26 this returns null instead of an updater, so anything
                // receiving it must handle null. Here Context is looked up directly by
                // Context::class, not from the parameters. RecentViewWatcher is
                // resolved inside each callback every time it runs, not when the updater is built,
                // so building the updater never requires a RecentViewWatcher.
                if (Build.VERSION.SDK_INT >= 26) RecommendationChannelUpdater(
                    contentResolver = scope.get<Context>()
                        .getContentResolver(), forceChannelCreationCallback = {
                        scope.get<RecentViewWatcher>().forceChannelCreation()
                    }, deleteChannelCallback = {
                        scope.get<RecentViewWatcher>().deleteChannel()
                    }) else null
            }
        }
    }
}
