package se.tv4.tv4play.ui.tv.recommendations

import android.content.ContentResolver
import android.media.tv.TvContract
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.TvContractCompat
import timber.log.Timber

class RecommendationChannelUpdater(
	private val contentResolver: ContentResolver
) {

	/**
	 * Returns true when there is nothing to fetch or the update ran, and false only after a caught
	 * exception.
	 */
	suspend fun update(): Boolean {
		val channelId = 0L
		Timber.d("Update recommendation programs for channel: $channelId")

		try {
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
					val channelBrowsable = Channel.fromCursor(it).isBrowsable

					// Preview programs are cleared in both branches, but new ones are inserted
					// only while the channel stays browsable.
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
			return true
		} catch (err: Exception) {
			Timber.e(
				err,
				"Failed to update program recommendations for channel "
						+ channelId
			)
		}
		return false
	}
}
