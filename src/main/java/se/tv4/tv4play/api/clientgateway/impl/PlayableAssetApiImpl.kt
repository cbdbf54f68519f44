/*
 * Loads the playback data for one media id through a GraphQL query and builds an AssetPlayback
 * from whichever type fragment the media matched. Movies, clips, episodes, channels and sport
 * events each get their own mapper, resume position and end-screen threshold. Apollo failures are
 * rethrown through toRemoteApiException. An absent media, or one matching none of these types,
 * ends in a logged RemoteApiException, so a successful call always returns a value.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import kotlin.math.roundToLong

import se.tv4.tv4play.api.clientgateway.PlayableAssetApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toChannel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toClip
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEpisode
import se.tv4.tv4play.api.clientgateway.impl.mappers.toMovieImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventImpl
import se.tv4.tv4play.api.util.logError
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.playable.AssetPlayback
import se.tv4.tv4play.gatewayapi.graphql.PlayableMediaQuery

internal class PlayableAssetApiImpl(
    private val apolloClient: ApolloClient,
) : PlayableAssetApi {
    override suspend fun getPlayableAsset(id: String): AssetPlayback {
        val response = try {
            apolloClient
                .query(
                    PlayableMediaQuery(
                        mediaId = id,
                    )
                )
                .execute()
        } catch (apolloException: ApolloException) {
            throw apolloException.toRemoteApiException()
        }
        // Each type-specific fragment is extracted up front. At most the one matching the media's
        // concrete type is expected to be non-null.
        return response.unwrapData().media?.let {
            val movie = it.onMovie?.moviePlayback
            val clip = it.onClip?.clipPlayback
            val episode = it.onEpisode?.episodePlayback
            val channel = it.onChannel?.channel
            val sportEvent = it.onSportEvent?.sportEventPlayback

            // The when checks the fragments in a fixed order and takes the first non-null one;
            // else yields null, which reaches the throw at the end.
            when {
                // The progress position is in seconds, for example 12.3456 becomes 12345.6 and
                // rounds to 12346 ms. A missing progress value means the movie starts at 0.
                movie != null -> {
                    AssetPlayback(
                        playableAsset = movie.movie.toMovieImpl(),
                        // Convert to ms and round to an integer number
                        videoProgressMs = movie.progress?.let { (it.position * 1000.0).roundToLong() } ?: 0L,
                        endScreenLoadThresholdInSeconds = movie.endScreenLoadThreshold,
                    )
                }

                // Clips never resume, so their progress is always 0 regardless of any server
                // value.
                clip != null -> {
                    AssetPlayback(
                        playableAsset = clip.clip.toClip(),
                        videoProgressMs = 0L,
                        endScreenLoadThresholdInSeconds = clip.endScreenLoadThreshold,
                    )
                }

                // Episodes use the same seconds-to-milliseconds rounding as movies.
                episode != null -> {
                    AssetPlayback(
                        playableAsset = episode.episode.toEpisode(),
                        videoProgressMs = episode.progress?.let { (it.position * 1000.0).roundToLong() } ?: 0L,
                        endScreenLoadThresholdInSeconds = episode.endScreenLoadThreshold,
                    )
                }

                // Channels are live, so there is no resume position and no end-screen threshold.
                channel != null -> {
                    AssetPlayback(
                        playableAsset = channel.toChannel(),
                        videoProgressMs = 0L,
                        endScreenLoadThresholdInSeconds = null,
                    )
                }

                // Sport events can resume, using the same rounding as movies and episodes.
                sportEvent != null -> {
                    AssetPlayback(
                        playableAsset = sportEvent.sportEvent.toSportEventImpl(),
                        videoProgressMs = sportEvent.progress?.let { (it.position * 1000.0).roundToLong() } ?: 0L,
                        endScreenLoadThresholdInSeconds = sportEvent.endScreenLoadThreshold,
                    )
                }

                else -> null
            }
        }
            ?: throw RemoteApiException("Empty media for assetId $id").also { logError(it) }
    }
}
