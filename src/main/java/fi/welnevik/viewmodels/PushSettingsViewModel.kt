/*
 * Builds the push notification settings screen's list of toggles by merging server channel
 * subscriptions, editorial topics, the user's favorite videos and the local subscribe-to-favorites
 * flag. refresh() reads the user once, runs the subscription migration, and starts three fetches
 * that only proceed for a logged-in user; each fetch posts into its own LiveData source.
 * combineLatest passes the latest values of those four sources to combine, which produces
 * pushSubscriptions. updateSubscription flips a toggle in the source lists before the server call
 * finishes, and it records in-flight category ids in updatingCategories so repeated taps are
 * ignored. The Rx subscription from refresh and the repository store both belong to the view model
 * and are released in onCleared.
 */
package fi.welnevik.viewmodels

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map

import fi.welnevik.R
import fi.welnevik.api.ApiWrapper
import fi.welnevik.domain.EditorialNotification
import fi.welnevik.domain.PushSubscription
import fi.welnevik.domain.Target
import fi.welnevik.domain.User
import fi.welnevik.domain.VideoObject
import fi.welnevik.util.PushSubscriptionMigration
import fi.welnevik.util.PushSubscriptionRepository
import fi.welnevik.util.combineLatest

import common.UserRepository

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class PushSettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Lazy, so getApplication is first called on use; the application context serves the string
     * lookups, the notification check and the store.
     */
    private val appContext: Context by lazy { getApplication<Application>().applicationContext }
    private val newsTitle by lazy { appContext.getString(R.string.notification_center_news_title) }

    private val loggedInState = MutableLiveData<Boolean>()
    val loggedIn = loggedInState as LiveData<Boolean>
    private val subscriptions = MutableLiveData<List<PushSubscription>>()
    private val editorialNotifications = MutableLiveData<List<EditorialNotification>>()
    private val videoFavorites = MutableLiveData<List<VideoObject>>()
    /**
     * Seeded from the persisted flag, so the favorites toggle has a value before any refresh
     * completes.
     */
    private val favoritesSubscribed = MutableLiveData(PushSubscriptionRepository.isSubscribeToFavoritesEnabled())
    /**
     * distinctUntilChanged drops a combined list equal to the previous one, so observers are not
     * re-notified for identical content.
     */
    val pushSubscriptions = combineLatest(
        subscriptions,
        editorialNotifications,
        videoFavorites,
        favoritesSubscribed,
        ::combine
    ).distinctUntilChanged()
    val errors = MutableLiveData<Throwable>()
    /**
     * Category ids with a request in flight; updating is true only while this list is non-empty,
     * and null counts as empty.
     */
    private val updatingCategories = MutableLiveData<List<String>>()
    val updating = updatingCategories.map { !it.isNullOrEmpty() }.distinctUntilChanged()

    /**
     * Created on demand by getOrCreateStore and closed in onCleared.
     */
    private var store: PushSubscriptionRepository? = null
    private var subscription: Subscription? = null

    /**
     * Stored lowercased because every membership check lowercases the incoming id first.
     */
    private val editorialTopics = listOf("news24", "mtv_markkinointi").map(String::lowercase)
    private val reservedTopics = editorialTopics + listOf("subscribe_to_favorites").map(String::lowercase)

    fun refresh() {
        Log.d(TAG, "Refresh")

        // Nothing shares this chain, so each of the three subscriptions below runs observeUser and
        // the migration on its own; take(1) means only the first user emission is used per
        // refresh.
        val validatedMigratedUser = UserRepository.observeUser()
            .doOnNext { logUser(it) }
            .flatMap { migrateUser(it) }
            .map { isLoggedIn(it) }
            .take(1)
            .doOnNext { logMigrated(it) }

        // Grouping the three chains lets one replaceSubscription call cancel all of them together.
        val composite = CompositeSubscription()

        // Content subscriptions
        composite.add(
            validatedMigratedUser
                .doOnNext { loggedInState.postValue(it) }
                .filter { passLoggedIn(it) }
                .flatMap { fetchChannelSubscriptions(it) }
                .doOnNext { markActive(it) }
                .map { saveAndGetSubscriptions(this, it) }
                .subscribe(
                    { subscriptions.postValue(it) },
                    { errors.postValue(it) },
                )
        )

        // Editorial subscriptions
        composite.add(
            validatedMigratedUser
                .filter { passSubscribed(it) }
                .flatMap { fetchEditorialNotifications(it) }
                .subscribe(
                    { editorialNotifications.postValue(it) },
                    { errors.postValue(it) },
                )
        )

        // Favorites
        composite.add(
            validatedMigratedUser
                .filter { passFavorites(it) }
                .flatMap { loadFirstFavoritesPage(this, it) }
                .subscribe(
                    { videoFavorites.postValue(it) },
                    { errors.postValue(it) },
                )
        )

        // Unsubscribes the previous refresh first, so an older run can no longer post into the
        // sources.
        replaceSubscription(composite)
    }

    /**
     * Queried on every read, so it reflects the system notification switch at that moment.
     */
    val isNotificationsEnabled: Boolean
        get() = NotificationManagerCompat.from(appContext).areNotificationsEnabled()

    /**
     * "news24" maps to "/uutiset" and an all-digit id such as "123" maps to "/category/123";
     * "99999999999" fails toIntOrNull and yields null, as does any other id.
     */
    fun toTarget(subscription: PushSubscription): Target? {
        val pattern = when {
            subscription.categoryId.equals("news24", ignoreCase = true) -> "/uutiset"
            TextUtils.isDigitsOnly(subscription.categoryId) -> subscription.categoryId.toIntOrNull()?.let { "/category/$it" }
            else -> null
        }

        return pattern?.let { Target.create(it, null, null) }
    }

    /**
     * Case-insensitive: "News24" counts as reserved.
     */
    fun isReservedTopic(categoryId: String) = categoryId.lowercase() in reservedTopics

    /**
     * Uses LiveData setValue, so it must be called on the main thread.
     */
    fun updateSubscription(categoryId: String, subscribed: Boolean) {
        // The favorites switch is local only: it is persisted and pushed to its source, with no
        // API call and no updating entry.
        if (categoryId.equals("subscribe_to_favorites", ignoreCase = true)) {
            PushSubscriptionRepository.setSubscribeToFavoritesEnabled(subscribed)
            favoritesSubscribed.value = subscribed
            return
        }

        val categoriesUpdating = updatingCategories.value.orEmpty()
        // A second tap on a category that is still updating is ignored until its request ends.
        if (categoryId in categoriesUpdating) return

        val isEditorialTopic = categoryId.lowercase() in editorialTopics

        val apiCall = if (isEditorialTopic) {
            // The match is mutated in place and the list is then reassigned as a copy, so the
            // LiveData holds a new list reference; if no topic matches, the request is still sent.
            val editorialSubscriptions = editorialNotifications.value
            editorialSubscriptions
                ?.find { it.topicName.equals(categoryId, ignoreCase = true) }
                ?.also {
                    it.subscribed = subscribed
                    editorialNotifications.value = editorialSubscriptions.toList()
                }

            if (subscribed) {
                ApiWrapper.addSubscriptionForUser(categoryId)
            } else {
                ApiWrapper.deleteSubscriptionForUser(categoryId)
            }
        } else {
            // Same in-place change and copy as for editorial topics, applied to the channel
            // subscriptions.
            val pushSubscriptions = subscriptions.value
            pushSubscriptions
                ?.find { it.categoryId.equals(categoryId, ignoreCase = true) }
                ?.also {
                    it.active = subscribed
                    subscriptions.value = pushSubscriptions.toList()
                }

            val categoryIdLong = categoryId.toLongOrNull()
            // A non-numeric id such as "abc" is logged and ends the call here, after the local
            // list change above and before the id is marked as updating.
            if (categoryIdLong == null) {
                Log.e(TAG, "Category ID is invalid: $categoryId")
                return
            }

            ApiWrapper.setFavoriteForUser(categoryIdLong, subscribed)
        }

        // The id is marked only once a request exists; doOnUnsubscribe clears it after completion,
        // an error or cancellation.
        updatingCategories.value = categoriesUpdating + categoryId
        Log.d(TAG, "Update $categoryId all updates: ${updatingCategories.value.toString()}")
        // Delivered on the main thread because removeUpdating and onUpdateError use setValue; this
        // subscription is not added to the composite, so onCleared does not cancel it.
        apiCall.observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe { removeUpdating(this, categoryId) }
            .subscribe(
                { logUpdateCompleted(categoryId, it) },
                { onUpdateError(this, it) }
            )
    }

    override fun onCleared() {
        // Streams are stopped before the store is closed and set to null.
        replaceSubscription(null)
        replaceStore(null)
        super.onCleared()
    }

    private fun replaceSubscription(newSubscription: Subscription?) {
        // Passing null only cancels the current subscription.
        subscription?.unsubscribe()
        subscription = newSubscription
    }

    private fun replaceStore(newStore: PushSubscriptionRepository?) {
        // The old store is closed only when clearing; getOrCreateStore passes a new store only
        // when none exists.
        if (newStore == null) store?.close()
        store = newStore
    }

    private fun getOrCreateStore(): PushSubscriptionRepository {
        // replaceStore returns Unit, so let reads the freshly set field back.
        return store ?: replaceStore(PushSubscriptionRepository(appContext))
        .let { store!! }
    }

    // Loads favorite pages one after another until an empty page or the page limit is reached
    private fun loadFavorites(page: Int): Observable<List<VideoObject>> {
        // Pages are fetched one at a time, each after the previous arrives: if pages 0 and 1 have
        // items and page 2 is empty, three requests run and the result is page 0 plus page 1.
        Log.d(TAG, "Load favorites, page: $page")
        val fetchLimit = 100
        // Caps the chain at pages 0–99, at most 100 requests of PAGE_SIZE items each.
        if (page >= fetchLimit) return Observable.just(emptyList())

        return ApiWrapper.getFavorites(PAGE_SIZE, page)
            .map { it.result }
            .flatMap { list ->
                if (list.isEmpty()) {
                    Observable.just(list)
                } else {
                    loadFavorites(page + 1).map { nextPage -> list + nextPage }
                }
            }
    }

    /**
     * Returns news24, the general topic and the favorites switch in that fixed order, followed by
     * favorite videos sorted by title.
     */
    private fun combine(
        subscriptions: List<PushSubscription>,
        editorialNotifications: List<EditorialNotification>,
        videos: List<VideoObject>,
        favoritesSubscribed: Boolean,
    ): List<PushSubscription> {
        val news24Notification = editorialNotifications.firstOrNull {
            it.topicName.equals("news24", ignoreCase = true)
        }
        // A topic missing from the editorial list shows as inactive.
        val news24SubscriptionActive = news24Notification != null && news24Notification.subscribed
        val news24Subscription = PushSubscription().apply {
            title = newsTitle
            categoryId = "news24"
            active = news24SubscriptionActive
            // Every combine stamps lastActive with the current UTC time.
            lastActive = DateTime(DateTimeZone.UTC)
        }

        val favoriteSubscriptions = videos.map { video ->
            val categoryId = video.cateogryId.toString()
            // Exact string match: video cateogryId 42 becomes "42" and is active only if a channel
            // subscription "42" is active.
            val active = subscriptions.any { it.categoryId == categoryId && it.active }
            PushSubscription().apply {
                title = video.title
                this.categoryId = categoryId
                this.active = active
                lastActive = DateTime(DateTimeZone.UTC)
            }
        }.sortedBy { it.title }

        val generalNotification = editorialNotifications.firstOrNull {
            it.topicName.equals("mtv_markkinointi", ignoreCase = true)
        }
        val generalSubscriptionActive = generalNotification != null && generalNotification.subscribed

        val generalSubscription = PushSubscription().apply {
            title = appContext.getString(R.string.receive_general_push_messages)
            categoryId = "mtv_markkinointi"
            active = generalSubscriptionActive
            lastActive = DateTime(DateTimeZone.UTC)
        }

        val favoritesSubscription = PushSubscription().apply {
            title = appContext.getString(R.string.subscribe_to_favorites)
            categoryId = "subscribe_to_favorites"
            active = favoritesSubscribed
            lastActive = DateTime(DateTimeZone.UTC)
        }

        // The mutable builder is copied into a read-only list.
        return mutableListOf(news24Subscription, generalSubscription, favoritesSubscription)
            .apply {
                addAll(favoriteSubscriptions)
            }.toList()
    }

    companion object {
        private const val TAG = "PushSettingsViewModel"
        /**
         * Long because it is passed straight to getFavorites.
         */
        private const val PAGE_SIZE = 250L

        private fun logUpdateCompleted(categoryId: String, v: Void?) {
            Log.d(TAG, "Update completed for $categoryId")
        }

        private fun removeUpdating(instance: PushSettingsViewModel, categoryId: String) {
            // Does nothing if the value is null; otherwise removes the id and assigns a new list.
            instance.updatingCategories.value?.let {
                instance.updatingCategories.value = it - categoryId
            }
        }

        private fun logUser(user: User?) {
            Log.d(TAG, "Got user: $user")
        }

        /**
         * The user is passed on once per item migrate emits; if migrate emits nothing, refresh
         * posts nothing.
         */
        private fun migrateUser(user: User?) = PushSubscriptionMigration.migrate(user).map { user }

        /**
         * A null user counts as logged out.
         */
        private fun isLoggedIn(user: User?) = user != null && user.isLoggedIn()

        private fun logMigrated(loggedIn: Boolean?) {
            Log.d(TAG, "User migrated: $loggedIn")
        }

        /**
         * Logged-out users stop each chain here, leaving the lists unchanged; only the channel
         * chain posts loggedIn, including false.
         */
        private fun passLoggedIn(loggedIn: Boolean) = loggedIn

        private fun fetchChannelSubscriptions(loggedIn: Boolean) = ApiWrapper.fetchPushSubscriptions()

        /**
         * Every subscription returned by the server is treated as active and stamped with the
         * current UTC time before saving.
         */
        private fun markActive(subscriptions: List<PushSubscription>) {
            subscriptions.forEach {
                it.active = true
                it.lastActive = DateTime(DateTimeZone.UTC)
            }
        }

        /**
         * Posts whatever the store returns after saving, rather than the fetched list itself.
         */
        private fun saveAndGetSubscriptions(instance: PushSettingsViewModel, subscriptions: List<PushSubscription>): List<PushSubscription> {
            instance.getOrCreateStore().saveSubscriptions(subscriptions)
            return instance.getOrCreateStore().getSubscriptions()
        }

        private fun passSubscribed(loggedIn: Boolean) = loggedIn

        private fun fetchEditorialNotifications(loggedIn: Boolean) = ApiWrapper.fetchEditorialNotifications()

        private fun passFavorites(loggedIn: Boolean) = loggedIn

        private fun loadFirstFavoritesPage(instance: PushSettingsViewModel, loggedIn: Boolean) = instance.loadFavorites(0)

        private fun onUpdateError(instance: PushSettingsViewModel, error: Throwable) {
            Log.e(TAG, "Update error $error")
            // setValue is valid here because updateSubscription delivers errors on the main
            // thread.
            instance.errors.value = error
        }
    }
}
