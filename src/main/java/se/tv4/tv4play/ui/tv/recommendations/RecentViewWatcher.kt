package se.tv4.tv4play.ui.tv.recommendations

/**
 * Owns the app's channel on the TV home screen; the updater calls it back to get (or create) the
 * channel it fills and to remove it.
 */
interface RecentViewWatcher {
	/** Returns the id of the app's channel, publishing the channel first when there is none. */
	fun forceChannelCreation(): Long

	fun deleteChannel()
}
