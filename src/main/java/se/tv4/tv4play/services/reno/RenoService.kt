/*
 * Bound service that, on its first bind, gets an access token and the pending notifications with
 * WebSocket details. It then sends the highest-priority pending notification into a bounded
 * channel and keeps a WebSocket open that forwards each received notification into the same
 * channel. Clients read `notifications` through the returned binder. If the socket was started,
 * onDestroy stores the current time as the next fetch start, then cancels all work.
 */
package se.tv4.tv4play.services.reno

import android.app.Service
import android.content.Intent
import android.os.IBinder
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.receiveDeserialized
import io.ktor.client.plugins.websocket.webSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.tv4.tv4play.api.reno.RenoApi
import se.tv4.tv4play.api.reno.dtos.GetRenoNotificationsResponse
import se.tv4.tv4play.api.reno.dtos.RenoNotification
import se.tv4.tv4play.api.storage.impl.reno.RenoStore
import se.tv4.tv4play.di.RenoModule
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.account.AuthService
import timber.log.Timber

@Suppress("TooManyFunctions")
class RenoService : Service() {

    private val renoApi: RenoApi by inject()
    private val authService: AuthService by inject()
    private val httpClient: HttpClient by inject(RenoModule.renoWebSocketClientQualifier)
    private val renoStore: RenoStore by inject()

    /**
     * All coroutines of the service run here, and onDestroy cancels it, which also ends the socket
     * loop.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private var notificationJob: Job? = null
    /**
     * Holds at most 10 items; when full, send drops the oldest instead of suspending, so a slow
     * reader never stalls the socket loop.
     */
    val notificationChannel = Channel<RenoNotification>(
        capacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val notifications: ReceiveChannel<RenoNotification> = notificationChannel

    private suspend fun getAccessToken(): String? {
        return try {
            authService.getValidAccessToken()?.accessToken
        } catch (ex: Exception) {
            Timber.e(ex, "Error while getting access token for RENO: ${ex.localizedMessage}")
            null
        }
    }

    private suspend fun getPendingNotificationsAndWebSocketDetails(): GetRenoNotificationsResponse? {
        // A stored value of zero or less means no previous fetch
        val lastRenoFetch = renoStore.lastRenoFetched.takeIf { it > 0 }

        // Starts 10 seconds before the last fetch, or before now when none is stored; for example,
        // a stored 1,000,000 gives 990,000.
        val from = (lastRenoFetch ?: DateTimeUtils.helsinkiCalendar().timeInMillis) + RENO_DURATION_OFFSET

        return try {
            renoApi.getNotifications(from.toString())
        } catch (ex: Exception) {
            Timber.e(ex, "Error while receiving pending RENO WebSocket: ${ex.localizedMessage}")
            null
        }
    }

    private suspend fun openSocket(url: String, accessToken: String) {
        try {
            // The token is passed as a query parameter, and the session stays open until the
            // processing job ends.
            httpClient.webSocket(urlString = "$url?token=$accessToken") {
                // Keep the session open until message processing ends
                launch {
                    processRenoMessages(this@webSocket)
                }.join()
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Error while connecting to RENO WebSocket: ${ex.localizedMessage}")
        }
    }

    private suspend fun processRenoMessages(session: DefaultClientWebSocketSession) {
        try {
            // Runs until receiving or deserializing throws, then the error is logged and the
            // session closes.
            while (true) {
                val reno =
                    session.receiveDeserialized<RenoNotification>()
                Timber.d("Received: ${reno.type}")
                notificationChannel.send(reno)
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Error while receive messages RENO WebSocket: ${ex.localizedMessage}")
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Work starts only while no socket job is set; every bind still gets a new binder.
        if (notificationJob == null) {
            scope.launch {
                val accessToken = getAccessToken() ?: return@launch
                val pendingRenoAndSocketDetails = getPendingNotificationsAndWebSocketDetails()
                    ?: return@launch

                val sortedNotifications = pendingRenoAndSocketDetails.notifications.sortedWith(NotificationPriorityComparator())

                // Only the top-ranked pending notification is delivered, and the rest are
                // discarded.
                val topNotification = sortedNotifications.firstOrNull()
                topNotification?.let {
                    notificationChannel.send(it)
                }

                // A non-null job marks that the socket was started, which onDestroy checks before
                // saving the fetch time.
                notificationJob = launch {
                    openSocket(pendingRenoAndSocketDetails.webSocket.url, accessToken)
                }
            }
        }
        return RenoServiceBinder(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (notificationJob != null) {
            val now = DateTimeUtils.helsinkiCalendar().timeInMillis
            renoStore.lastRenoFetched = now
        }
        scope.cancel()
    }

    companion object {
        const val ZERO_INDEX: Int = 0
        /**
         * Milliseconds added to the fetch start, which moves it back to overlap the previous
         * window.
         */
        private const val RENO_DURATION_OFFSET = -10_000L
    }
}
