/*
 * Keeps one preview channel for the app on the TV home screen and a periodic worker that refreshes
 * it. initialize first makes sure the channel exists through forceChannelCreation, then enqueues
 * the unique work. deleteChannel removes the channel from the TV provider, forgets its stored id
 * and cancels the work under the same WORK_NAME.
 */
package se.tv4.tv4play.ui.tv.recommendations

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import fi.welnevik.R
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Publishes the app's preview channel on the TV home screen and schedules
 * RecommendationChannelUpdateWorker to refill its programs every tvChannelRecommendationIntervalMinutes.
 * The channel id is kept in shared preferences.
 */
class RecommendationChannelInitializer(
	private val context: Context,
	private val remoteConfigCache: RemoteConfigCache
) : RecentViewWatcher {

	/**
	 * Holds only the channel id; -1 stands for no stored id in every read below.
	 */
	private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

	/** Makes sure the channel exists and the periodic update is enqueued (an enqueued one is kept). */
	fun initialize() {
		forceChannelCreation()
		// The interval is read from remote config on each call, but with KEEP an already enqueued
		// work keeps its first interval until it is cancelled.
		val request = PeriodicWorkRequestBuilder<RecommendationChannelUpdateWorker>(
			remoteConfigCache.config.tvChannelRecommendationIntervalMinutes,
			TimeUnit.MINUTES
		).build()
		WorkManager.getInstance(context)
			.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
	}

	override fun forceChannelCreation(): Long {
		val storedId = prefs.getLong(KEY_CHANNEL_ID, -1L)
		// A stored id is reused only while the provider still has that channel; otherwise a new
		// one is published.
		if (storedId != -1L && channelExists(storedId)) {
			return storedId
		}
		// The leanback launch intent is tried first, then the regular one; with neither, the link
		// is the package name followed by ://.
		val appLink = context.packageManager.getLeanbackLaunchIntentForPackage(context.packageName)
			?: context.packageManager.getLaunchIntentForPackage(context.packageName)
		val channel = PreviewChannel.Builder()
			.setDisplayName(context.getString(R.string.app_name))
			.setAppLinkIntentUri(Uri.parse(appLink?.toUri(Intent.URI_INTENT_SCHEME) ?: "${context.packageName}://"))
			.setInternalProviderId(WORK_NAME)
			.build()
		val channelId = PreviewChannelHelper(context).publishChannel(channel)
		Timber.d("Published recommendation channel: $channelId")
		// publishChannel gives -1 on failure; then nothing is stored or made browsable and the -1
		// is returned, so the next call tries again.
		if (channelId != -1L) {
			prefs.edit().putLong(KEY_CHANNEL_ID, channelId).apply()
			TvContractCompat.requestChannelBrowsable(context, channelId)
		}
		return channelId
	}

	override fun deleteChannel() {
		val channelId = prefs.getLong(KEY_CHANNEL_ID, -1L)
		if (channelId != -1L) {
			context.contentResolver.delete(TvContractCompat.buildChannelUri(channelId), null, null)
			prefs.edit().remove(KEY_CHANNEL_ID).apply()
		}
		WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
	}

	/**
	 * A null cursor or an empty result counts as missing, and use closes the cursor either way.
	 */
	private fun channelExists(channelId: Long): Boolean =
		context.contentResolver.query(TvContractCompat.buildChannelUri(channelId), null, null, null, null).use {
			it != null && it.moveToNext() && Channel.fromCursor(it).id == channelId
		}

	companion object {
		private const val PREFS_NAME = "recommendation_channel"
		private const val KEY_CHANNEL_ID = "channel_id"
		const val WORK_NAME = "recommendation_channel_update"
	}
}
