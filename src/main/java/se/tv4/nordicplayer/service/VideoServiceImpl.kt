/*
 * Requests playback data for one asset from the playback API through Retrofit and turns the reply
 * into a VideoPlayback. If the request fails, it turns the HTTP error into a VideoLoadException
 * with a classified ErrorType, or into an UnauthorizedException. fetchPlayback sends the play
 * request and checks the result. If the response carries a stream info URL, it fetches live stream
 * info through fetchPlayResponseById. It then builds the result from the companion mappers
 * (toVideo, toMediaBreakpoints, toPulseAdsMetadata) and from buildTrackingMetadata. A single Gson
 * instance, with a JSONObject adapter, decodes both successful bodies and error bodies.
 * PlayerMode.PREVIEW changes the request path and capabilities value and removes all ads metadata.
 */
package se.tv4.nordicplayer.service

import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.service.adapter.JSONObjectAdapter
import se.tv4.nordicplayer.service.api.StreamInfoApi
import se.tv4.nordicplayer.service.api.VideoApi
import se.tv4.nordicplayer.service.data.PlayResponse
import se.tv4.nordicplayer.service.data.StreamType
import se.tv4.nordicplayer.service.data.UserTier
import se.tv4.nordicplayer.service.data.VideoLoadErrorData
import se.tv4.nordicplayer.state.UnauthorizedException
import se.tv4.nordicplayer.util.isUnauthorizedCode
import se.tv4.nordicplayer.video.ContentRating
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.LiveStreamInfo
import se.tv4.nordicplayer.video.LiveStreamInfoAdBreak
import se.tv4.nordicplayer.video.MediaBreakpoint
import se.tv4.nordicplayer.video.MediaBreakpointType
import se.tv4.nordicplayer.video.StreamingLocation
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoLoadErrorDetails
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.video.VideoType
import se.tv4.nordicplayer.video.ads.AdBreakBumpers
import se.tv4.nordicplayer.video.ads.AdsMetadata
import se.tv4.nordicplayer.video.ads.FreeWheelAdsMetadata
import se.tv4.nordicplayer.video.ads.PulseAdsMetadata
import se.tv4.nordicplayer.video.ads.PulseAdsVideoMetadata
import se.tv4.nordicplayer.video.tracking.KilkayaTrackingMetadata
import se.tv4.nordicplayer.video.tracking.NielsenTrackingMetadata
import se.tv4.nordicplayer.video.tracking.VideoTrackingMetadata
import se.tv4.nordicplayer.video.tracking.WireTrackingMetadata
import se.tv4.nordicplayer.video.tracking.YouboraLoadBalancerOptions
import se.tv4.nordicplayer.video.tracking.YouboraTrackingMetadata
import timber.log.Timber
import java.util.UUID
import kotlin.math.roundToLong

/**
 * The given scope runs the play request, and fetchPlayback awaits it at once, so the caller still
 * suspends until the response arrives. playerConfig supplies the endpoint, request parameters and
 * tracking configuration.
 */
class VideoServiceImpl(
    private val playerConfig: PlayerConfig,
    private val playerMode: PlayerMode,
    private val coroutineScope: CoroutineScope,
) : VideoService {

    companion object {

        /**
         * Error codes from the error body that always raise UnauthorizedException, whatever the
         * HTTP status. They are matched against the upper-cased errorCode, so they must stay upper
         * case.
         */
        object ErrorCodes {
            const val UNAUTHORIZED = "UNAUTHORIZED"
            const val SESSION_NOT_AUTHENTICATED = "SESSION_NOT_AUTHENTICATED"
        }

        /**
         * Maps numeric breakpoint types to MediaBreakpointType and drops every unlisted type.
         * Times in seconds become rounded milliseconds: start 12.3456 s and end 42.0 s give
         * startTimeMs 12346 and durationMs round(29654.4) = 29654.
         */
        private fun toMediaBreakpoints(playResponse: PlayResponse): List<MediaBreakpoint> {
            return playResponse.mediaBreakpoints.mapNotNull { mediaBreakpoint ->
                val type = when (mediaBreakpoint.type) {
                    6, 102 -> MediaBreakpointType.AD
                    8, 88 -> MediaBreakpointType.END_CREDITS
                    83 -> MediaBreakpointType.RECAP
                    84, 85 -> MediaBreakpointType.INTRO

                    // Other breakpoint types are ignored
                    else -> null
                }

                // A null type from the else branch yields null here, which mapNotNull then drops.
                type?.let {
                    MediaBreakpoint(
                        type = type,
                        startTimeMs = (mediaBreakpoint.startTimeS * 1000.0).roundToLong(),
                        durationMs = ((mediaBreakpoint.endTimeS - mediaBreakpoint.startTimeS) * 1000.0).roundToLong(),
                    )
                }
            }
        }

        /**
         * Returns null when the response has no tracking data, has no pulse data, or is flagged
         * hideAds. Otherwise missing tags, shares and flags become empty strings, and a missing
         * contentForm becomes "longForm".
         */
        private fun toPulseAdsMetadata(playResponse: PlayResponse): PulseAdsMetadata? {
            val pulseVideoTrackingData = playResponse
                .trackingData
                ?.pulseTrackingData
                .takeUnless {
                    // hideAds wins over present pulse data: when it is true, the elvis below
                    // returns null even if pulse tracking data exists.
                    playResponse.metadata.hideAds
                }
                ?: return null

            val pulseVideoMetadata = PulseAdsVideoMetadata(
                tags = pulseVideoTrackingData.tags ?: "",
                shares = pulseVideoTrackingData.shares ?: "",
                flags = pulseVideoTrackingData.flags ?: "",
                contentForm = pulseVideoTrackingData.contentForm ?: "longForm",
                contentId = pulseVideoTrackingData.contentId,
            )

            // The three bumper URLs are copied as they are from the response's adBreakBumpers.
            return PulseAdsMetadata(
                videoMetadata = pulseVideoMetadata,
                adBreakBumpers = AdBreakBumpers(
                    adBreakStartBumperUrl = playResponse.adBreakBumpers.adBreakStartBumperUrl,
                    adBreakEndBumperUrl = playResponse.adBreakBumpers.adBreakEndBumperUrl,
                    endOfPrerollsBumperUrl = playResponse.adBreakBumpers.endOfPrerollsBumperUrl,
                ),
            )
        }

        /**
         * isClip is checked before the "channel" type, so a clip whose type is "channel" still
         * becomes CLIP. Missing duration becomes 0.0, and episode or season numbers of 0 or less
         * become null (episodeNumber 0 gives null).
         */
        private fun toVideo(playResponse: PlayResponse, assetId: String): Video {
            val videoType = when {
                playResponse.metadata.isClip -> VideoType.CLIP
                playResponse.metadata.type == "channel" -> VideoType.CHANNEL
                else -> VideoType.DEFAULT
            }

            return Video(
                title = playResponse.metadata.title,
                assetId = assetId,
                description = playResponse.metadata.description,
                durationS = playResponse.metadata.durationS ?: 0.0,
                imageUrl = playResponse.metadata.imageUrl,
                isLive = playResponse.metadata.isLive,
                type = videoType,
                seriesTitle = playResponse.metadata.seriesTitle,
                entityType = playResponse.metadata.type,
                episodeNumber = playResponse.metadata.episodeNumber?.takeIf { it > 0 },
                seasonNumber = playResponse.metadata.seasonNumber?.takeIf { it > 0 },
                contentRating = playResponse
                    .contentRating
                    ?.takeIf { it.system != null }
                    ?.let {
                        // The takeIf above only passes ratings whose system is non-null, and the
                        // !! relies on that. Null entries in descriptors are filtered out, and
                        // null descriptors become an empty list.
                        ContentRating(
                            system = it.system!!,
                            ageRating = it.ageRating,
                            descriptors = it.descriptors?.filterNotNull() ?: emptyList(),
                            isProductPlacement = it.isProductPlacement,
                        )
                    },
            )
        }
    }

    //region private properties

    private val gson = GsonBuilder()
        .registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter())
        .create()

    /**
     * The base URL comes from playbackApiConfig.endpointUrl. Responses are converted with the same
     * gson that fetchPlayback later uses to parse error bodies.
     */
    private val retrofit = Retrofit
        .Builder()
        .baseUrl(playerConfig.playbackApiConfig.endpointUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Created eagerly at construction, while streamInfoApi is created only on first use, that is,
     * only when a play response carries a stream info URL.
     */
    private val videoApi: VideoApi = retrofit.create(VideoApi::class.java)

    private val streamInfoApi: StreamInfoApi by lazy {
        retrofit.create(StreamInfoApi::class.java)
    }

    //endregion

    //region public methods

    override suspend fun fetchPlayback(
        assetId: String,
        clientAccessToken: String?,
        userListId: String?,
    ): VideoPlayback {
        // userListId is held as region. When non-null, it replaces the configured protocol in the
        // request and is returned as overrideStreamingProtocol.
        val videoId = assetId
        val authHeader = clientAccessToken
        val region = userListId
        // Only HttpException is caught below. VideoLoadException and other failures thrown inside
        // the try pass straight to the caller.
        try {
            val playApiConfig = playerConfig.playbackApiConfig

            // The capabilities value is one fixed value for PREVIEW and another for every other
            // mode.
            val adsModel = when (playerMode) {
                PlayerMode.PREVIEW -> "non_dai"
                else -> "velnodex3"
            }

            // A null token gives a null header value, so no Bearer prefix is sent.
            val authHeaderValue = authHeader?.let { token ->
                "Bearer $token"
            }

            // Preview mode puts "/preview" into extraPath. Every other mode passes an empty path.
            val path = if (playerMode == PlayerMode.PREVIEW) {
                "/preview"
            } else {
                ""
            }

            // async followed at once by await runs the call inside coroutineScope and suspends
            // until it finishes. If that scope is cancelled, await throws.
            val response = coroutineScope.async {
                videoApi.getPlay(
                    assetId = videoId,
                    extraPath = path,
                    service = playApiConfig.service,
                    device = playApiConfig.device,
                    deviceModel = playApiConfig.model,
                    protocol = region ?: playApiConfig.protocol,
                    drm = playApiConfig.drm,
                    capabilities = adsModel,
                    authorizationHeader = authHeaderValue,
                )
            }.await()

            val playResponse = response.body()

            // A failed status and a successful status with no body both throw HttpException, which
            // the catch below handles. In the second case the catch finds no error body and
            // rethrows the exception unchanged.
            if (!response.isSuccessful || playResponse == null) {
                throw HttpException(response)
            }

            val streamInfoUrl = playResponse.playback.streamInfoUrl
            // Stream info is fetched only when a URL is present. The URL itself is passed as the
            // id to fetchPlayResponseById.
            val streamInfo = streamInfoUrl?.let { fetchPlayResponseById(streamInfoUrl) }
            val video = toVideo(playResponse, videoId)

            // Logs the whole decoded play response at debug level.
            Timber.d("playResponse $playResponse")

            // Only DASH and HLS produce a playback. Any other stream type throws a
            // VideoLoadException with ASSET_NOT_FOUND, carrying the video's title and live flag.
            return when (playResponse.playback.streamType) {
                StreamType.DASH, StreamType.HLS -> {
                    // A missing manifest URL also throws ASSET_NOT_FOUND ("No manifest URL"). An
                    // empty startover manifest URL becomes null. playUrl is the URL of the request
                    // actually sent, query parameters included. Each call gets a fresh sessionId
                    // of the form "s-" plus a random UUID.
                    VideoPlayback(
                        video = video,
                        streamType = when (playResponse.playback.streamType) {
                            StreamType.DASH -> se.tv4.nordicplayer.video.StreamType.DASH
                            StreamType.HLS -> se.tv4.nordicplayer.video.StreamType.HLS

                            else -> {
                                throw VideoLoadException(
                                    VideoLoadErrorDetails(
                                        assetId = videoId,
                                        errorType = ErrorType.ASSET_NOT_FOUND,
                                        title = video.title,
                                        isLive = video.isLive,
                                    ),
                                    Exception("No stream type"),
                                )
                            }
                        },
                        manifestUrl = playResponse.playback.manifestUrl
                            ?: throw VideoLoadException(
                                VideoLoadErrorDetails(
                                    assetId = videoId,
                                    errorType = ErrorType.ASSET_NOT_FOUND,
                                    title = video.title,
                                    isLive = video.isLive,
                                ),
                                Exception("No manifest URL"),
                            ),
                        castlabsLicense = playResponse.playback.castlabsLicense?.let {
                            se.tv4.nordicplayer.video.CastlabsLicense(it.url, it.token)
                        },
                        mediaBreakpoints = toMediaBreakpoints(playResponse),
                        startOverManifestUrl = playResponse.playback.startoverManifestUrl?.takeIf { it.isNotEmpty() },
                        dvrAccessUrl = playResponse.playback.dvrAccessUrl,
                        originUrl = playResponse.playback.originUrl,
                        streamInfoUrl = streamInfoUrl,
                        playUrl = response.raw().request.url.toString(),
                        liveStreamInfo = streamInfo,
                        adsMetadata = when (toPulseAdsMetadata(playResponse)) {
                            // With no pulse metadata, adsMetadata is null. Otherwise FreeWheel
                            // reuses the pulse video metadata. Preview mode then discards the
                            // result, and the takeIf below keeps it only if at least one provider
                            // part is non-null.
                            null -> null
                            else -> AdsMetadata(
                                freeWheelAdsMetadata = when (toPulseAdsMetadata(playResponse)?.videoMetadata) {
                                    null -> null
                                    else -> FreeWheelAdsMetadata(toPulseAdsMetadata(playResponse)!!.videoMetadata)
                                },
                                pulseAdsMetadata = toPulseAdsMetadata(playResponse),
                            )
                        }.let {
                            // Enables a commercial free experience when previewing assets.
                            if (playerMode == PlayerMode.PREVIEW) null else it
                        }.takeIf {
                            // A null value reaching here stays null, because both safe-call
                            // comparisons are false.
                            it?.freeWheelAdsMetadata != null || it?.pulseAdsMetadata != null
                        },
                        videoTrackingMetadata = buildTrackingMetadata(playResponse),
                        isStitched = playResponse.playback.isStitched,
                        sessionId = "s-${UUID.randomUUID()}",
                        userTier = when (playResponse.userTier) {
                            // A missing or unlisted user tier becomes null.
                            UserTier.AVOD -> se.tv4.nordicplayer.video.UserTier.AVOD
                            UserTier.HVOD -> se.tv4.nordicplayer.video.UserTier.HVOD
                            UserTier.SVOD -> se.tv4.nordicplayer.video.UserTier.SVOD
                            else -> null
                        },
                        overrideStreamingProtocol = region,
                    )
                }

                else -> {
                    throw VideoLoadException(
                        VideoLoadErrorDetails(
                            assetId = videoId,
                            errorType = ErrorType.ASSET_NOT_FOUND,
                            title = video.title,
                            isLive = video.isLive,
                        ),
                        Exception("No stream type"),
                    )
                }
            }
        } catch (e: HttpException) {
            // Recovery goes in steps. With no response or no error body, the original exception is
            // rethrown. An unreadable body leads to an UnauthorizedException or the original
            // exception, depending on the status. A readable body becomes a VideoLoadException.
            val exception = e

            // Both elvis branches rethrow the original HttpException unchanged, with no
            // classification.
            val errorResponse = exception.response() ?: throw exception
            val errorBody = errorResponse.errorBody() ?: throw exception
            // Parses the error body with the shared gson, and treats a null result like a parse
            // failure. On failure, an unauthorized status code gives UnauthorizedException. Any
            // other status is logged as a warning and the original exception is rethrown.
            val errorData = try {
                gson.fromJson(errorBody.charStream(), VideoLoadErrorData::class.java)
                    ?: throw IllegalStateException("Empty error body")
            } catch (e: Exception) {
                when (isUnauthorizedCode(exception.code())) {
                    true -> throw UnauthorizedException(exception)
                    false -> {
                        Timber.w(e, "Video error parsing failed")
                        throw exception
                    }
                }
            }

            // The URL is taken from the error response's own request, so it matches the call that
            // failed.
            val playUrl = errorResponse.raw().request.url.toString()
            // The code is upper-cased before matching, so "asset_expired" maps to ASSET_EXPIRED.
            // The three stream-limit codes collapse into STREAM_LIMIT_REACHED. A null or unknown
            // code falls back to the HTTP status: unauthorized statuses throw, and all others give
            // a null errorType that is still reported below.
            val errorType = when (errorData.errorCode?.uppercase()) {
                "MISSING_SUBSCRIPTION" -> ErrorType.MISSING_SUBSCRIPTION
                "ASSET_PLAYBACK_PROXY_BLOCKED" -> ErrorType.ASSET_PLAYBACK_PROXY_BLOCKED
                "ASSET_PLAYBACK_PORTABILITY_REQUIRED_FOR_GEO_LOCATION" -> ErrorType.PORTABILITY_REQUIRED
                "ASSET_NOT_FOUND" -> ErrorType.ASSET_NOT_FOUND
                "ASSET_EXPIRED" -> ErrorType.ASSET_EXPIRED
                "ASSET_PLAYBACK_INVALID_GEO_LOCATION" -> ErrorType.INVALID_GEO_LOCATION
                "STREAM_LIMIT_QUOTA_EXCEEDED", "STREAM_LIMIT_SINGLE_STREAM_VIOLATION", "STREAM_LIMIT_REACHED" -> {
                    ErrorType.STREAM_LIMIT_REACHED
                }
                ErrorCodes.UNAUTHORIZED, ErrorCodes.SESSION_NOT_AUTHENTICATED -> {
                    throw UnauthorizedException(exception)
                }
                else -> {
                    when (isUnauthorizedCode(exception.code())) {
                        true -> throw UnauthorizedException(exception)
                        false -> null
                    }
                }
            }
            // A countdown of zero or less is reported as null.
            val countdown = errorData.details?.countdown?.takeIf { it > 0 }

            // Builds a readable device name for each active stream. On platform "computer",
            // "macos" gives Mac and any other OS, null included, gives PC. Otherwise only the
            // first word of the OS is matched, so "android 12" gives Android, or Android TV on
            // platform "bigscreen". Unmatched systems give a null name, and a null list gives an
            // empty one.
            val streamingLocations = errorData.details?.streamingLocations?.map {
                val device = when {
                    it.platform == "computer" -> {
                        when (it.operatingSystem) {
                            "macos" -> {
                                "Mac"
                            }

                            else -> {
                                "PC"
                            }
                        }
                    }

                    else -> when (it.operatingSystem?.substringBefore(' ')) {
                        "ios" -> "iPhone"
                        "android" -> {
                            when (it.platform) {
                                "bigscreen" -> "Android TV"
                                else -> "Android"
                            }
                        }

                        "tvos" -> "Apple TV"
                        "chromecast" -> "Chromecast"
                        "tizen", "webos", "orsay" -> "Smart TV"
                        else -> null
                    }
                }

                StreamingLocation(
                    deviceName = device,
                    videoTitle = it.title,
                    locationName = it.city,
                )
            } ?: emptyList()

            // Always thrown, even when errorType is null. isLive defaults to false when the error
            // details are missing.
            throw VideoLoadException(
                cause = exception,
                errorDetails = VideoLoadErrorDetails(
                    assetId = videoId,
                    errorType = errorType,
                    errorCode = errorData.errorCode,
                    message = errorData.message,
                    title = errorData.details?.title,
                    countdown = countdown,
                    isLive = errorData.details?.isLive ?: false,
                    streamingLocations = streamingLocations,
                    playUrl = playUrl,
                ),
            )
        }
    }

    /**
     * Ad break times are also given relative to the stream start: a start at 1,000,000 ms epoch
     * and an ad at 1,030,000 ms epoch give adStartTimeMsStream 30,000. Null adBreaks become an
     * empty list.
     */
    override suspend fun fetchPlayResponseById(streamInfoId: String): LiveStreamInfo {
        val response = streamInfoApi.getStreamInfo(streamInfoId)

        return LiveStreamInfo(
            startTimeMsEpoch = response.startTimeMsEpoch,
            liveEdgeTimeMsEpoch = response.liveEdgeTimeMsEpoch,
            durationMs = response.durationMs,
            ended = response.ended,
            adBreaks = response.adBreaks?.map { adBreak ->
                LiveStreamInfoAdBreak(
                    adStartTimeMsEpoch = adBreak.adStartTimeMsEpoch,
                    adStartTimeMsStream = adBreak.adStartTimeMsEpoch - response.startTimeMsEpoch,
                    adEndTimeMsEpoch = adBreak.adEndTimeMsEpoch,
                    adEndTimeMsStream = adBreak.adEndTimeMsEpoch - response.startTimeMsEpoch,
                )
            } ?: emptyList(),
        )
    }

    /**
     * Returns null when the response has no tracking data or the config has no tracking config.
     * Otherwise every provider except Wire needs both response data and its own config, and a
     * provider missing either is null. The returned object can hold four nulls.
     */
    private fun buildTrackingMetadata(
        playResponse: PlayResponse,
    ): VideoTrackingMetadata? {
        val responseTrackingData = playResponse.trackingData ?: return null
        val trackingConfig = playerConfig.trackingConfig ?: return null

        val videoTrackingMetadata = when (responseTrackingData.youboraTrackingData) {
            null -> null
            else -> when (trackingConfig.youboraTrackingConfig) {
                null -> null
                else -> {
                    // This shadows the outer name. From here on, responseTrackingData is the
                    // Youbora section only.
                    val responseTrackingData = responseTrackingData.youboraTrackingData

                    // Load balancing is only configured when all balancer fields are present
                    val youboraLoadBalancerOptions = when {
                        // If any one of the four balancer fields is null, the options are null and
                        // Youbora is still configured without load balancing.
                        responseTrackingData.balancerAllowSpecialDelimitersInUrl != null &&
                            responseTrackingData.balancerDomainWhitelistRegex != null &&
                            responseTrackingData.balancerProfileName != null &&
                            responseTrackingData.balancerBucketName != null -> {
                            YouboraLoadBalancerOptions(
                                profileName = responseTrackingData.balancerProfileName,
                                bucketName = responseTrackingData.balancerBucketName,
                                domainWhitelistRegex = responseTrackingData.balancerDomainWhitelistRegex,
                                allowSpecialDelimitersInUrl = responseTrackingData.balancerAllowSpecialDelimitersInUrl,
                            )
                        }
                        else -> null
                    }

                    // isArchivedVod comes from the response metadata, not from the Youbora
                    // tracking data.
                    YouboraTrackingMetadata(
                        videoId = responseTrackingData.videoId,
                        videoTitle = responseTrackingData.videoTitle,
                        videoCategory = responseTrackingData.videoCategory,
                        isLive = responseTrackingData.isLive,
                        isArchivedVod = playResponse.metadata.isArchivedVod,
                        loadBalancerOptions = youboraLoadBalancerOptions,
                    )
                }
            }
        }

        val nielsenTrackingMetadata = when (responseTrackingData.nielsenTrackingData) {
            null -> null
            else -> when (trackingConfig.nielsenTrackingConfig) {
                null -> null
                else -> {
                    // Shadows the outer name again, this time with the Nielsen section. Its three
                    // fields are passed through as they are.
                    val responseTrackingData = responseTrackingData.nielsenTrackingData
                    NielsenTrackingMetadata(
                        configuration = responseTrackingData.configuration,
                        metadata = responseTrackingData.metadata,
                        sessionData = responseTrackingData.sessionData,
                    )
                }
            }
        }

        // Wire depends only on local config. No response data is needed, and the metadata carries
        // no fields.
        val wireTrackingMetadata = when (trackingConfig.wireTrackingConfig) {
            null -> null
            else -> WireTrackingMetadata()
        }

        val kilkayaTrackingMetadata = when (responseTrackingData.kilkayaTrackingData) {
            null -> null
            else -> when (trackingConfig.kilkayaTrackingConfig) {
                null -> null
                else -> {
                    val assetData = responseTrackingData.kilkayaTrackingData
                    // Missing Kilkaya strings become empty strings. isLive is passed through as it
                    // is.
                    KilkayaTrackingMetadata(
                        videoTitle = assetData.videoTitle ?: "",
                        videoUrl = assetData.videoUrl ?: "",
                        videoType = assetData.videoType ?: "",
                        videoSection = assetData.videoSection ?: "",
                        thumbnailUrl = assetData.thumbnailUrl ?: "",
                        isLive = assetData.isLive,
                    )
                }
            }
        }

        return VideoTrackingMetadata(
            youboraTrackingMetadata = videoTrackingMetadata,
            nielsenTrackingMetadata = nielsenTrackingMetadata,
            wireTrackingMetadata = wireTrackingMetadata,
            kilkayaTrackingMetadata = kilkayaTrackingMetadata,
        )
    }

    //endregion
}
