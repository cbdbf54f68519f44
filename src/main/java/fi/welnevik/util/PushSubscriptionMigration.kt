/*
 * Moves a logged-in user's server push subscriptions into favorites once per user id and records
 * the finished id in default shared preferences. migrate() hands callers a shared Observable for
 * the run in progress. startListening() follows the user stream, resets the record on logout and
 * stores the id after each successful run. The ongoing user id and its Observable are guarded by
 * lock, so concurrent callers for one user join a single run instead of starting another.
 */
package fi.welnevik.util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import fi.welnevik.Application
import fi.welnevik.api.ApiWrapper
import fi.welnevik.domain.PushSubscription
import fi.welnevik.domain.User
import common.UserRepository
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

object PushSubscriptionMigration {

    private val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
    }

    private val lock = Any()

    /**
     * Holds the user-stream subscription from startListening. While it is non-null, a second start
     * is refused.
     */
    private var currentSubscription: Subscription? = null
    /**
     * User id of the run in progress, or 0 when none is running. It is paired with
     * ongoingObservable so that a second caller for the same user reuses that run.
     */
    private var ongoingUserId: Long = 0L
    private var ongoingObservable: Observable<Any>? = null

    private fun getMigratedUserId() : Long {
        // 0 is both the default and the value written on logout, and means no user is recorded as
        // migrated.
        return preferences.getLong("push_subscription_migration_done_for_user", 0)
    }

    private fun migrateAllSubscriptions() : Observable<Any> {
        // Fetches the list and starts one favorite request per subscription. It emits a single
        // Unit only after all requests finish, and any failing request errors the whole run.
        return ApiWrapper.fetchPushSubscriptions().flatMapIterable { it }.flatMap { migrateSubscription(it) }.toList().map { Unit }
    }

    private fun migrateSubscription(subscription: PushSubscription) : Observable<Void> {
        // A subscription whose categoryId is not a number is skipped by returning an empty
        // Observable, which adds nothing to the list.
        val channelId = subscription.categoryId.toLongOrNull()
        if (channelId!=null) {
            Log.d("PushSubsMigration", "Migrating subscription $channelId to a favorite")
            return ApiWrapper.addFavorite(channelId, null)
        }
        return Observable.empty()
    }

    private fun setMigratedUserId(userId: Long) {
        preferences.edit().putLong("push_subscription_migration_done_for_user", userId).apply()
    }

    private fun clearSubscription() {
        setSubscription(null)
    }

    private fun setSubscription(subscription: Subscription?) {
        // The previous subscription is disposed first, so at most one is kept alive.
        currentSubscription?.unsubscribe()
        currentSubscription = subscription
    }

    /**
     * Callers are released with the Unit after a failed run too; only startListening, which
     * records the user as migrated, sees the error.
     */
    fun migrate(user: User?) : Observable<Any> {
        return migrateOrFail(user).onErrorReturn { Unit }
    }

    private fun migrateOrFail(user: User?) : Observable<Any> {
        return synchronized(lock) {
            if (user?.isLoggedIn() == true) {
                val userId = user.userId
                // True whenever the stored id differs, including when userId is null, since a null
                // id never equals the stored Long.
                val oldProcessing = getMigratedUserId()!=userId
                if (oldProcessing) {
                    if (userId != null && ongoingUserId == userId) {
                        Log.d("PushSubsMigration", "Migration ongoing: $userId")
                        val observable = ongoingObservable
                        if (observable != null) {
                            return observable
                        }
                    }
                    ongoingUserId = userId
                    // reply when migration is complete
                    val replySubject = BehaviorSubject.create<Any>()
                    // take(1) ends callers' streams after the single Unit. Because BehaviorSubject
                    // replays its latest value or error, callers who subscribe after the run has
                    // ended still get its outcome.
                    val result = replySubject.take(1)
                    ongoingObservable = result
                    // doOnTerminate runs on both success and error and clears the state of this
                    // run only; waiting callers get the Unit or the error.
                    migrateAllSubscriptions().doOnTerminate {
                        synchronized(lock) {
                            // The identity check keeps this clean-up from wiping the state of a
                            // newer run started for another user.
                            if (ongoingObservable === result) {
                                ongoingUserId = 0L
                                ongoingObservable = null
                            }
                        }
                    }.subscribe({
                        Log.d("PushSubsMigration", "Migration completed: $userId")
                        replySubject.onNext(Unit)
                    }, {
                        Log.e("PushSubsMigration", "Migration error", it)
                        replySubject.onError(it)
                    })
                    result
                } else {
                    Log.d("PushSubsMigration", "Already migrated: $userId")
                    Observable.just(Unit)
                }
            } else {
                Log.d("PushSubsMigration", "User not logged in")
                Observable.just(Unit)
            }
        }
    }

    private fun isMigrationNeeded(user: User?) : Boolean {
        if (user?.isLoggedIn()!=true) {
            return false
        }
        val userId = user.userId
        // A null userId always counts as needing migration, because it can never match the stored
        // id.
        return userId==null || userId!=getMigratedUserId()
    }

    private fun resetStateIfLoggedOut(user: User?) {
        if (user?.isLoggedIn() != true) {
            // logged out, reset the state
            setMigratedUserId(0)
        }
    }

    private fun migrateUser(user: User) : Observable<User> {
        // Errors are logged and turned into an empty stream. onMigrationCompleted is then skipped,
        // and the outer flatMap in startListening keeps receiving users.
        return migrateOrFail(user).map { user }.onErrorResumeNext { th: Throwable ->
            onMigrationFailed(th)
            Observable.empty<User>()
        }
    }

    private fun onMigrationCompleted(user: User) {
        val userId = user.userId
        if (userId!=null) {
            // Reached only after a successful run, so that user id is recorded as done.
            setMigratedUserId(userId)
        }
        Log.d("PushSubsMigration", "Push subscription migration completed")
    }

    private fun onMigrationFailed(th: Throwable) {
        Log.e("PushSubsMigration", "Push subscription migration failed", th)
    }

    fun startListening() {
        // This guards against a double subscription. The field is cleared only by the onCompleted
        // handler below.
        if (currentSubscription != null) {
            Log.d("PushSubsMigration", "Already migrating push subscriptions")
            return
        }
        Log.d("PushSubsMigration", "Starting subscription migration listening")
        // For each user emission, this clears the record on logout, skips users already migrated
        // and runs the migration; migrateUser absorbs the failures of each run.
        setSubscription(UserRepository.observeUser().observeOn(AndroidSchedulers.mainThread()).doOnNext{ it->resetStateIfLoggedOut(it) }.filter {
            it -> isMigrationNeeded(it)
        }.flatMap { migrateUser(it) }.observeOn(AndroidSchedulers.mainThread()).subscribe({ onMigrationCompleted(it) }, {
            onMigrationFailed(it)
        }, {
            clearSubscription()
        }))
    }

}
