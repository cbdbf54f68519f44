/*
 * ViewModel that lets screens check login, load favorites and add or remove a favorite through
 * FavoritesService. Add and remove run in viewModelScope coroutines: the service call comes first,
 * and a tracking event tagged with the page name from trackingParams follows only if that call
 * succeeds. The service is reset when the ViewModel is cleared.
 */
package se.tv4.tv4play.ui.common.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.FavoriteEvent
import timber.log.Timber

class FavoritesViewModel(
    internal val favoritesService: FavoritesService,
    internal val userStore: UserStore,
    private val trackingManager: TrackingManager,
) : ViewModel() {
    /**
     * addFavorite and removeFavorite read this when they track; while it is null, events carry an
     * empty page name.
     */
    var trackingParams: TrackingParams? = null

    override fun onCleared() {
        favoritesService.reset()
    }

    fun isLoggedIn(): Boolean {
        // A user counts as logged in when the stored user is not empty.
        return userStore.getUser().isNotEmpty()
    }

    /**
     * Fetches further favorites via loadClipFavorites; a full reload goes through refreshFavorites.
     */
    fun loadFavorites() {
        favoritesService.loadClipFavorites()
    }

    fun refreshFavorites() {
        favoritesService.loadProgramFavorites()
    }

    fun addFavorite(favoriteAsset: FavoriteAsset) {
        viewModelScope.launch {
            // Only RemoteApiException is caught; it is logged and ends the coroutine, so a failed
            // add sends no tracking event.
            try {
                favoritesService.addFavorite(favoriteAsset)
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to add favorite ${favoriteAsset.id}")
                return@launch
            }

            // A tracking failure is only logged, and the favorite stays added.
            try {
                trackingManager.trackEvent(
                    FavoriteEvent.AddFavoriteEvent(
                        trackingParams?.pageName ?: "",
                        favoriteAsset.id,
                    ),
                )
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to add favorite ${favoriteAsset.id}")
            }
        }
    }

    fun removeFavorite(favoriteAsset: FavoriteAsset) {
        viewModelScope.launch {
            try {
                // The order matches addFavorite: a failed removal returns before tracking.
                favoritesService.removeFavorite(favoriteAsset)
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to remove favorite ${favoriteAsset.id}")
                return@launch
            }

            try {
                trackingManager.trackEvent(
                    FavoriteEvent.RemoveFavoriteEvent(
                        trackingParams?.pageName ?: "",
                        favoriteAsset.id,
                    ),
                )
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to remove favorite ${favoriteAsset.id}")
            }
        }
    }

    /**
     * Page context attached to favorite tracking events.
     */
    data class TrackingParams(
        val pageName: String,
    )
}
