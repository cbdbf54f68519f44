/*
 * Supplies Media3 DRM session managers whose key requests can recover from a license server
 * failure. get builds an HTTP license callback from the media item's DRM configuration and wraps
 * it so each key request passes through executeLicenseRequest. Once a Castlabs license is stored,
 * that method redirects the request to the license's URL with its token. When a key request fails,
 * the wrapper fetches playback data again for assetId and customerId, stores the returned license
 * and retries once; with no assetId the failure is rethrown. Reads and writes of the stored
 * license, and each whole key request, run under lock.
 */
package se.tv4.nordicplayer.drm

import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException

import com.google.common.primitives.Ints

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking

import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.SecurityLevel
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.state.UnauthorizedException
import se.tv4.nordicplayer.video.CastlabsLicense

import timber.log.Timber

@UnstableApi
internal class DrmFactory(
    localPlayer: LocalPlayer,
    private val playerInit: PlayerInit,
    private val dataSourceFactory: DefaultDataSource.Factory,
    private val clientAuthentication: ClientAuthentication,
    private val videoService: VideoService,
) : DrmSessionManagerProvider {

    internal val lock = Any()
    var assetId: String? = null
    var customerId: String? = null
    var securityLevel: SecurityLevel? = null

    private val mutableState = MutableStateFlow<SecurityLevel?>(null)
    val state: StateFlow<SecurityLevel?> = mutableState

    private var castlabsLicense: CastlabsLicense? = null

    private val mediaDrmProvider = DrmFactoryProvider(this)

    override fun get(mediaItem: MediaItem): DrmSessionManager {
        // Media items without a DRM configuration get DRM_UNSUPPORTED instead of a session
        // manager.
        return mediaItem.localConfiguration?.drmConfiguration?.let { configuration ->
            val url = configuration.licenseUri?.toString()
            val mediaDrmCallback = HttpMediaDrmCallback(url, configuration.forceDefaultLicenseUri, dataSourceFactory)
            // Headers set here stay on the callback and go with every later key request it sends.
            configuration.licenseRequestHeaders.forEach { (key, value) ->
                mediaDrmCallback.setKeyRequestProperty(key, value)
                Timber.d("Initial header: $key")
            }

            val requestCallback = object : MediaDrmCallback {
                // Provisioning is delegated unchanged; only key requests get the refetch-and-retry
                // path.
                override fun executeProvisionRequest(
                    uuid: UUID,
                    request: ExoMediaDrm.ProvisionRequest,
                ): ByteArray =
                    mediaDrmCallback.executeProvisionRequest(uuid, request)

                override fun executeKeyRequest(
                    uuid: UUID,
                    request: ExoMediaDrm.KeyRequest,
                ): ByteArray = synchronized(lock) {
                    // The whole attempt, including the blocking refetch, holds lock, so concurrent
                    // key requests run one at a time. The nested synchronized blocks re-enter the
                    // same monitor, which JVM locks allow.
                    Timber.d("executeWithKeyRetry")
                    try {
                        executeLicenseRequest(request, mediaDrmCallback, uuid)
                    } catch (exception: MediaDrmCallbackException) {
                        Timber.w(exception, "Trying to handle DRM key request error")

                        val assetId =
                            assetId ?: throw exception.withException(VideoNotStartedForDrmException("No asset ID", exception))
                        // runBlocking stalls this DRM thread until the fetch returns. The first
                        // fetch refreshes the token without forcing it. An UnauthorizedException
                        // leads to one more fetch with a forced refresh, and an error from that
                        // second fetch propagates as is, since sibling catch clauses do not catch
                        // it. Any other first-fetch error becomes a NoLicenseForDrmException
                        // carrying the original request details.
                        val license = runBlocking {
                            try {
                                videoService.fetchPlayback(
                                    assetId = assetId,
                                    clientAccessToken = clientAuthentication.refreshToken(false),
                                    userListId = customerId,
                                )
                            } catch (unauthorized: UnauthorizedException) {
                                videoService.fetchPlayback(
                                    assetId = assetId,
                                    clientAccessToken = clientAuthentication.refreshToken(true),
                                    userListId = customerId,
                                )
                            } catch (error: Exception) {
                                throw exception.withException(
                                    NoLicenseForDrmException("Error retrieving DRM", error)
                                )
                            }
                        }.castlabsLicense ?: throw exception.withException(
                            NoLicenseForDrmException("No license for DRM", exception)
                        )

                        synchronized(lock) {
                            castlabsLicense = license
                        }

                        // The retry reads the newly stored license, so it goes to that license's
                        // URL with its token; a second failure is wrapped and thrown, not retried
                        // again.
                        try {
                            executeLicenseRequest(request, mediaDrmCallback, uuid)
                        } catch (exception: MediaDrmCallbackException) {
                            throw exception.withException(
                                NoLicenseForRefreshedUserDrmException("No license for refreshed user", exception)
                            )
                        }
                    }
                }
            }

            // A keepalive of 1_200_000 ms keeps sessions open for 20 minutes after their last
            // release so they can be reused.
            val drmSessionManager = DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(configuration.scheme, mediaDrmProvider)
                .setMultiSession(configuration.multiSession)
                .setPlayClearSamplesWithoutKeys(configuration.playClearContentWithoutKey)
                .setUseDrmSessionsForClearContent(*Ints.toArray(configuration.forcedSessionTrackTypes))
                .setSessionKeepaliveMs(SESSION_KEEPALIVE_MS)
                .build(requestCallback)
            // The configuration's key set ID, which may be null, is passed along with playback
            // mode.
            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, configuration.keySetId)
            drmSessionManager
        } ?: DrmSessionManager.DRM_UNSUPPORTED
    }

    @Throws(MediaDrmCallbackException::class)
    private fun executeLicenseRequest(
        request: ExoMediaDrm.KeyRequest,
        callback: HttpMediaDrmCallback,
        uuid: UUID,
    ): ByteArray =
        synchronized(lock) {
            // Only the read of the license is locked here; callers in this class already hold lock
            // for the request that follows.
            castlabsLicense
        }?.let { license ->
            val newRequest = ExoMediaDrm.KeyRequest(
                request.data,
                license.url,
                request.requestType,
            ).also { callback.setKeyRequestProperty(HEADER_TOKEN, license.token) }

            Timber.d("Override url ${request.licenseServerUrl} with ${license.url}, from: $license")
            callback.executeKeyRequest(uuid, newRequest)
        }
            ?: callback.executeKeyRequest(uuid, request)

    /** Copies the request details of this exception onto a new one with the given cause. */
    private fun MediaDrmCallbackException.withException(cause: Throwable): MediaDrmCallbackException =
        MediaDrmCallbackException(dataSpec, uriAfterRedirects, responseHeaders, bytesLoaded, cause)

    companion object {
        // This is the header name under which the stored license token is sent to the license URL.
        private const val HEADER_TOKEN = "x-dt-auth-token"
        private const val SESSION_KEEPALIVE_MS = 1_200_000L
    }
}
