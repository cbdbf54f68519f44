/*
 * Subscribes once, at construction, to the inbox service's stream of Inbox snapshots and
 * republishes each snapshot on the main thread as an unread count and a mapped message list. Read
 * failures are only logged. The single subscription is kept in disposables and ended in onCleared.
 */
package se.tv4.tv4play.ui.mobile.myaccount.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.tv4.tv4play.domain.model.notification.NotificationCenterMessage
import se.tv4.tv4play.services.notification.toInboxMessage
import com.urbanairship.messagecenter.Inbox
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.notification.AirshipInboxService
import timber.log.Timber

/**
 * Counts the unread messages of the notification inbox for the badges; the count follows every
 * inbox update for as long as this view model lives.
 */
class NotificationCenterViewModel(
    private val userStore: UserStore,
    val inboxRepository: AirshipInboxService,
) : ViewModel() {

    /**
     * Holds the inbox subscription made in init, so onCleared can dispose of it.
     */
    val disposables = CompositeDisposable()

    /**
     * Starts at 0, so observers see a zero count before the first inbox update arrives.
     */
    private val mutableUnreadNotificationsCount = MutableLiveData(0)
    val unreadNotificationsCount: LiveData<Int> = mutableUnreadNotificationsCount

    private val mutableMessages = MutableLiveData<List<NotificationCenterMessage>>()
    val messages: LiveData<List<NotificationCenterMessage>> = mutableMessages

    /**
     * The switch to the main thread is needed because the LiveData values below are set with
     * setValue, which must run on the main thread.
     */
    init {
        disposables.add(
            inboxRepository.unreadCountUpdates
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onInboxUpdated(it) }, { onInboxError(it) })
        )
    }

    fun isLoggedIn(): Boolean = userStore.getUser().isNotEmpty()

    /**
     * Both values come from the same snapshot; the null filter takes every message of the inbox.
     */
    fun onInboxUpdated(inbox: Inbox) {
        mutableUnreadNotificationsCount.value = inbox.unreadCount
        mutableMessages.value = inbox.getMessages(null).map { it.toInboxMessage() }
    }

    /**
     * By RxJava's rules an error ends the stream, so after this the last count and list stay as
     * they were.
     */
    fun onInboxError(error: Throwable) {
        Timber.e(error, "Failed to read the notification inbox")
    }

    /**
     * Disposing of the subscription here keeps the inbox service from holding on to this view
     * model after it is cleared.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
