/*
 * Keeps a home-screen preview channel filled with recommended programs. update() gets a channel id
 * from forceChannelCreationCallback, fetches recommendations, then reads that channel's row from
 * the TV provider. If the channel is browsable, all preview programs are deleted and one row is
 * inserted per recommendation; otherwise they are only deleted. It returns true on success or on
 * an empty recommendation list, and false after logging an exception, while coroutine cancellation
 * is rethrown.
 */
package se.tv4.tv4play.ui.tv.recommendations

import android.content.ContentResolver
import android.media.tv.TvContract
import android.net.Uri
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import kotlin.coroutines.cancellation.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.tv4.tv4play.api.clientgateway.RecommendationApi
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import timber.log.Timber

class RecommendationChannelUpdater(
	private val contentResolver: ContentResolver,
	private val forceChannelCreationCallback: () -> Long,
	val deleteChannelCallback: () -> Unit
) : KoinComponent {

	private val recommendationApi: RecommendationApi by inject()

	suspend fun update(): Boolean {
		val channelId = forceChannelCreationCallback()
		Timber.d("Update recommendation programs for channel: $channelId")

		try {
			// An empty list returns true before the provider is touched, so the programs already
			// shown stay in place.
			val programs = fetchProgramRecommendations() ?: return true

			contentResolver.query(
				TvContract.buildChannelUri(channelId),
				null,
				null,
				null,
				null
			).use {
				// Nothing is changed when the channel row is missing.
				if (it != null && it.moveToNext()) {
					// Browsable is the provider's flag for a channel shown on the home screen; a
					// hidden channel gets no new programs.
					val channelBrowsable = Channel.fromCursor(it).isBrowsable

					if (channelBrowsable) { // Make sure the channel is still browsable.
						// Delete all preview programs.
						contentResolver.delete(
							TvContractCompat.PreviewPrograms.CONTENT_URI,
							null,
							null
						)
						// Insert new programs to the channel.
						insertPrograms(programs, channelId)
					} else {
						// Delete all preview programs.
						contentResolver.delete(
							TvContractCompat.PreviewPrograms.CONTENT_URI,
							null,
							null
						)
					}
				}
			}
			// Also reached when the query finds no channel row, so a missing channel still counts
			// as success.
			return true
		} catch (err: CancellationException) {
			// Rethrown so that cancelling the worker's coroutine is not logged and reported as a
			// failure.
			throw err
		} catch (err: Exception) {
			Timber.e(
				err,
				"Failed to update program recommendations for channel "
						+ channelId
			)
		}
		// Reached only after an exception from the fetch or a provider call has been logged.
		return false
	}

	/** Null when there is nothing to recommend. */
	private suspend fun fetchProgramRecommendations(): List<ProgramAsset>? =
		recommendationApi.fetchProgramRecommendations().takeIf { it.isNotEmpty() }

	/**
	 * Inserts one row per program in list order. A Series becomes a TV series entry and anything
	 * else a movie, with the 2:3 poster and a details deep link built from the program id.
	 */
	private fun insertPrograms(programs: List<ProgramAsset>, channelId: Long) {
		programs.forEach { program ->
			val previewProgram = PreviewProgram.Builder()
				.setChannelId(channelId)
				.setType(if (program is Series) TvContractCompat.PreviewPrograms.TYPE_TV_SERIES else TvContractCompat.PreviewPrograms.TYPE_MOVIE)
				.setTitle(program.title)
				.setDescription(program.description)
				.setPosterArtUri(Uri.parse(program.images.poster2x3.url))
				.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_2_3)
				.setIntentUri(Uri.parse("x-mtvsuomi://details/${program.id}"))
				.setInternalProviderId(program.id)
				.build()
			// Each insert is a separate provider call, so an exception partway leaves the earlier
			// rows in place and update() returns false.
			contentResolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgram.toContentValues())
		}
	}
}
