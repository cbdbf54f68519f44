/*
 * Backs the TV context menu with suspend calls for favorites, personalized series data and
 * continue watching. Each call catches only RemoteApiException, logs it with Timber and turns it
 * into a false or null result. Callers therefore learn of failure from the return value, while
 * other exceptions still propagate. A favorite change is reported to trackingManager only after
 * the service call returns, tagged with trackingSource.
 */
package se.tv4.tv4play.ui.tv.contextmenu

import androidx.lifecycle.ViewModel

import se.tv4.tv4play.api.clientgateway.ContinueWatchingApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.FavoriteEvent

import timber.log.Timber

class ContextMenuViewModel(
    private val continueWatchingApi: ContinueWatchingApi,
    val favoritesService: FavoritesService,
    private val personalizedMedaApi: PersonalizedMediaApi,
    val userStore: UserStore,
    private val trackingManager: TrackingManager,
) : ViewModel() {

    /**
     * Source label attached to favorite tracking events. While it is null, an empty string is sent
     * instead.
     */
    var trackingSource: String? = null

    suspend fun addFavorite(asset: ParcelableFavoriteAsset): Boolean =
        try {
            // If this throws, the tracking event below is skipped and false is returned.
            favoritesService.addFavorite(asset)
            val event = FavoriteEvent.AddFavoriteEvent(
                trackingSource ?: "",
                asset.id
            )
            trackingManager.trackEvent(event)
            true
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to add favorite ${asset.id}")
            false
        }

    suspend fun removeFavorite(asset: ParcelableFavoriteAsset): Boolean =
        try {
            // A failed removal is not tracked, since the exception jumps past the event.
            favoritesService.removeFavorite(asset)
            val event = FavoriteEvent.RemoveFavoriteEvent(
                trackingSource ?: "",
                asset.id
            )
            trackingManager.trackEvent(event)
            true
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to remove favorite ${asset.id}")
            false
        }

    suspend fun fetchSeriesWithPersonalizedContent(
        assetId: String
    ): SeriesWithPersonalizedContent? {
        return try {
            // A null result from this method covers the failure case caught below.
            personalizedMedaApi.getPersonalizedMedia(assetId)
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to fetch series with personalized content")
            null
        }
    }

    suspend fun markVideoAsSeen(
        assetId: String,
    ): Pair<Boolean, String?> {
        // First is true when the request succeeds; second is the returned item's id, null when
        // no item came back or the request failed.
        return try {
            val cwItem =
                continueWatchingApi.markAsSeen(assetId)
            true to cwItem?.id
        } catch (e: RemoteApiException) {
            // A failure gives false paired with null, so the second value alone cannot tell
            // failure apart from an empty response.
            Timber.e(e, "Failed to mark asset $assetId as seen")
            false to null
        }
    }

    suspend fun deleteFromContinueWatching(
        assetId: String
    ): Boolean {
        return try {
            // Any normal return counts as success. Its result is not inspected.
            continueWatchingApi.removeContinueWatching(assetId)
            true
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to delete entry $assetId from continue watching")
            false
        }
    }
}
