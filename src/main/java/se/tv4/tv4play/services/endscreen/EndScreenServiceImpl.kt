/*
 * Loads end-screen recommendations for a playback once its progress reaches the asset's load
 * threshold, and keeps the last result per asset id so later calls can reuse it. The cache pair
 * and the in-flight job are shared across calls. Any exception is logged and becomes null.
 */
package se.tv4.tv4play.services.endscreen

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import se.tv4.tv4play.api.clientgateway.EndScreenApi
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.playable.AssetPlayback
import timber.log.Timber

class EndScreenServiceImpl(
    private val api: EndScreenApi,
) : EndScreenService {

    private var recommendationJob: Deferred<EndScreenRecommendation?>? = null
    /**
     * Holds the asset id of the last completed fetch and its result; a null result for that id
     * still blocks unforced refetches.
     */
    private var cachedRecommendation: Pair<String?, EndScreenRecommendation?> = null to null

    override suspend fun fetchEndScreenRecommendations(
        playback: AssetPlayback,
        progressSeconds: Int,
        force: Boolean,
    ): EndScreenRecommendation? {
        return try {
            when {
                // A non-null result for the same asset is returned whatever the force flag or
                // progress.
                cachedRecommendation.first == playback.playableAsset.id && cachedRecommendation.second != null -> cachedRecommendation.second

                // Without force, nothing is fetched when there is no threshold, when progress is
                // below it (threshold 30 and progress 10 give null, progress 35 fetches), or when
                // this asset already returned null.
                !force && (
                    playback.endScreenLoadThresholdInSeconds == null ||
                        progressSeconds < playback.endScreenLoadThresholdInSeconds ||
                        cachedRecommendation.first == playback.playableAsset.id
                    ) ->
                    null
                else -> {
                    // Cancels an earlier request still in flight, so only the newest fetch is
                    // awaited here.
                    recommendationJob?.cancel()
                    coroutineScope {
                        val job = async {
                            // The cache is written only when the call returns, so a thrown error
                            // leaves the previous entry in place.
                            api.getEndScreen(playback.playableAsset.id)
                                .also { cachedRecommendation = playback.playableAsset.id to it }
                        }
                        recommendationJob = job
                        job.await()
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to fetch recommendation for ${playback.playableAsset.id}")
            null
        }
    }
}
