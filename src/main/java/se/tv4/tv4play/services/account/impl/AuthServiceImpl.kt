/*
 * Supplies access tokens for the signed-in user by reading the stored token, decoding its JWT
 * payload to check expiry, and refreshing it through the auth API when it is near or past expiry.
 * Refreshes are started under a mutex and shared through one Deferred tagged with a profile id, so
 * concurrent callers for the same profile await a single request. A completion job keeps that
 * result reusable for 60 s, and a logout event clears the shared state. A refresh retries with
 * exponential backoff and treats HTTP 401 as a forced logout.
 */
package se.tv4.tv4play.services.account.impl

import android.util.Base64

import com.google.gson.Gson

import java.net.HttpURLConnection

import kotlin.random.Random
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.account.impl.dtos.JwtPayload
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.HttpException
import se.tv4.tv4play.domain.model.account.AccessToken
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.ExponentialBackoffStrategy
import se.tv4.tv4play.services.util.RetryStrategy
import se.tv4.tv4play.services.util.isRetryable

import timber.log.Timber

class AuthServiceImpl(
    private val authApi: AuthApi,
    private val userStore: UserStore,
    private val clearUserAction: ClearUserAction,
    private val eventBus: EventBus,
    private val provideNowUtc: () -> Long,
    private val scope: CoroutineScope,
    private val gson: Gson
) : AuthService {

    /**
     * Guards only the check-and-start of a refresh; callers await the Deferred after the lock is
     * released.
     */
    private val refreshMutex = Mutex()
    private var ongoingRefreshProfileId: String? = null
    /**
     * Shared refresh result, replaced whenever a different profile asks for one.
     */
    private var ongoingRefresh: Deferred<AccessToken?>? = null
    // Random offset in milliseconds added to the token's half-life before a refresh is started
    private val refreshJitter = Random.nextLong(300_000L)
    /**
     * Clears ongoingRefresh once the refresh has finished and 60 s have passed.
     */
    private var completionJob: Job? = null

    init {
        // A logout ends the session, so the next sign-in never reuses a refresh made for it.
        eventBus.events.filter { it is AccountServiceEvent.LogoutEvent }.subscribe {
            completionJob?.cancel()
            ongoingRefresh = null
            ongoingRefreshProfileId = null
        }
    }

    override fun getRefreshToken(): String? {
        return userStore.session.refreshToken
    }

    override suspend fun getValidAccessToken(): AccessToken? {
        val accessToken = userStore.session.accessToken
        if (accessToken.isEmpty()) return null
        // A token whose payload cannot be decoded is returned as-is, with no expiry check and no
        // entitlements.
        val jwt: JwtPayload = parseJwtPayload(accessToken) ?: return AccessToken(accessToken, null)
        // exp is in seconds, and the token counts as expired 10 s early: with exp = 1000 a refresh
        // starts once now exceeds 990_000 ms. A failure here propagates to the caller.
        if (jwt.expiresAt != null && jwt.expiresAt * 1_000L - 10_000L < provideNowUtc()) {
            return refreshAccessToken()
        }
        // Soft refresh after the lifetime midpoint plus jitter: with iat = 1000 and exp = 4600 the
        // midpoint is 2800 s, so the refresh starts after 2_800_000 ms plus up to 300_000 ms. A
        // failure falls back to the current token.
        if (jwt.issuedAt != null
            && jwt.expiresAt != null
            && provideNowUtc() > (((jwt.expiresAt + jwt.issuedAt) / 2 * 1_000L) + refreshJitter)
        ) {
            return try {
                refreshAccessToken()
            } catch (exception: Exception) {
                Timber.e(exception, "Access token refresh error")
                AccessToken(accessToken, jwt.entitlements)
            }
        }
        return AccessToken(accessToken, jwt.entitlements)
    }

    private fun parseJwtPayload(accessToken: String): JwtPayload? {
        // A JWT is header.payload.signature; only the payload part is decoded
        val encodedPayload = accessToken.substringAfter('.').substringBefore('.')
        if (encodedPayload.isEmpty()) return null
        val jsonString = try {
            val bytes = Base64.decode(encodedPayload, Base64.URL_SAFE or Base64.NO_WRAP)
            String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            Timber.e(e, "JWT token parse error")
            return null
        }
        return try {
            gson.fromJson(jsonString, JwtPayload::class.java)
        } catch (e: Exception) {
            Timber.e(e, "JWT parse error")
            null
        }
    }

    override suspend fun refreshAccessToken(): AccessToken? {
        // Releasing the lock before await lets other callers join the same Deferred while the
        // request runs.
        return refreshMutex.withLock {
            startOrReuseOngoingRefreshAccessToken(
                userStore.getUser().session.profileId,
                userStore.getUser().isActiveProfileChild
            )
        }.await()
    }

    override suspend fun refreshAccessTokenForProfile(
        profileId: String,
        isChild: Boolean
    ): AccessToken? {
        return refreshMutex.withLock {
            startOrReuseOngoingRefreshAccessToken(profileId, isChild)
        }.await()
    }

    private fun startOrReuseOngoingRefreshAccessToken(
        profileId: String?,
        isChild: Boolean
    ): Deferred<AccessToken?> {
        // A finished refresh for the same profile is still reused until the completion job clears
        // it about 60 s later (or a logout does), so repeated calls return that result without a new request.
        if (ongoingRefresh?.isCancelled == false && ongoingRefreshProfileId == profileId) {
            return ongoingRefresh!!
        }
        val deferred = scope.async {
            fetchAndStoreRefreshedAccessToken(userStore.session.refreshToken, profileId, isChild)
        }
        // Cancelling the previous refresh makes its awaiting callers fail with a cancellation.
        ongoingRefresh?.cancel()
        ongoingRefresh = deferred
        ongoingRefreshProfileId = profileId
        completionJob?.cancel()
        // If the refresh fails, the catch logs it and skips the 60 s delay, so the failed result
        // is dropped at once; the identity check keeps a newer refresh from being cleared.
        val job = scope.launch {
            try {
                deferred.await()
                delay(60_000L)
            } catch (exception: Exception) {
                Timber.e(exception, "Token refresh error")
            }
            if (ongoingRefresh === deferred) {
                ongoingRefresh = null
                ongoingRefreshProfileId = null
            }
        }
        completionJob = job
        // Clears the reference only if no newer job has replaced it.
        job.invokeOnCompletion {
            if (completionJob === job) completionJob = null
        }
        return deferred
    }

    private suspend fun fetchAndStoreRefreshedAccessToken(
        refreshToken: String,
        profileId: String?,
        isChild: Boolean
    ): AccessToken? {
        // No stored refresh token means no request is made and null is returned.
        if (refreshToken.isEmpty()) return null
        // retryCount is checked against getMaxAttempts() before each retry, so with 5 the call can
        // be made up to six times.
        val retryStrategy: RetryStrategy = ExponentialBackoffStrategy(200L, 10_000L, 5)
        var retryCount = 0
        do {
            val tokenDto = try {
                try {
                    authApi.refreshAccessToken(refreshToken, profileId, isChild)
                } catch (exception: HttpException) {
                    // Do not retry on invalid refresh token
                    if (exception.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) throw exception
                    // A 401 clears the user, publishes a forced logout and returns null without
                    // retrying. Other HTTP errors are rethrown into the outer catch, where the
                    // retry rules apply.
                    clearUserAction.clear()
                    eventBus.publish(AccountServiceEvent.ForcedLogoutEvent)
                    return null
                }
            } catch (exception: Exception) {
                if (retryCount >= retryStrategy.getMaxAttempts() || !exception.isRetryable()) {
                    throw exception
                }
                Timber.d(exception, "Failed retry ${retryCount}")
                delay(retryStrategy.getDelay(retryCount))
                retryCount++
                continue
            }
            // The new token is saved with the same refresh token and the requested profile id
            // before the empty check, so an empty response also replaces the stored token.
            userStore.saveUser(
                userStore.getUser().copy(
                    session = Session(tokenDto, refreshToken, profileId)
                )
            )
            if (tokenDto.isEmpty()) return null

            // Entitlements are null when the new token's payload cannot be parsed.
            val jwt = parseJwtPayload(tokenDto)
            return AccessToken(tokenDto, jwt?.entitlements)
        } while (true)
    }
}
