/*
 * Keeps a paged, in-memory list of favorite assets and publishes it as LiveData request state,
 * starting in Loading. fetchMore runs at most one page request at a time from the stored offset
 * and appends each page to favoritesResult. Add and remove cancel any pending page fetch, apply
 * the API result to the local list, and publish the new list. isFavorite waits on the current
 * fetch and keeps paging until the id shows up, pages run out, or a pass cap is hit. All of these
 * share favoritesResult and fetchJob.
 */
package se.tv4.tv4play.services.favorites

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.FavoritesResult
import se.tv4.tv4play.services.util.RequestState
import timber.log.Timber

internal class FavoritesList(
    val favoritesApi: FavoritesApi,
    private val coroutineScope: CoroutineScope,
    private val assetTypes: List<FavoriteType>?,
) {
    var favoritesResult: FavoritesResult? = null

    private val mutableState = MutableLiveData<RequestState<List<FavoriteAsset>>>(RequestState.Loading())
    val state: MutableLiveData<RequestState<List<FavoriteAsset>>> = mutableState

    var fetchJob: Deferred<Unit>? = null

    suspend fun addFavorite(id: String, type: FavoriteType) {
        favoriteOperation {
            it + favoritesApi.addFavorite(id, type)
        }
    }

    private suspend fun favoriteOperation(operation: suspend (list: List<FavoriteAsset>) -> List<FavoriteAsset>) {
        // A running fetch merges its page into the list it read when it started, so letting it
        // finish would overwrite this edit.
        fetchJob?.cancel()
        fetchJob = null

        val favorites = operation(favoritesResult?.items.orEmpty())
        // If no page has loaded yet, favoritesResult stays null even though state now shows the
        // edited list.
        favoritesResult = favoritesResult?.copy(items = favorites)
        mutableState.value = RequestState.Success(favorites)
    }

    /**
     * Triggers fetching of more favorites.
     */
    fun fetchMore(): Boolean {
        val favoritesResult = favoritesResult
        // A null result means nothing has loaded yet, so only an explicit hasMore of false stops
        // paging.
        if (favoritesResult?.hasMore == false) {
            return false
        } else {
            val fetchJob = fetchJob
            // Returns true without starting a second request, so callers treat paging as still in
            // progress.
            if (fetchJob?.isActive == true) return true
        }

        val offset = favoritesResult?.offset ?: 0
        this.fetchJob = coroutineScope.async {
            val result = try {
                favoritesApi.getFavorites(
                    offset = offset,
                    limit = 100,
                    filters = assetTypes,
                )
            } catch (e: RemoteApiException) {
                Timber.d(e, "Failed to fetch favorites")
                // favoritesResult is left as it was, so a later call retries from the same offset.
                mutableState.value = RequestState.Failure(error = e.cause, message = e.message)
                return@async
            }

            val combined = if (favoritesResult != null) {
                // Keeps earlier items in front of the new page, while offset and hasMore come from
                // the newest result.
                result.copy(items = favoritesResult.items + result.items)
            } else {
                result
            }
            this@FavoritesList.favoritesResult = combined
            mutableState.value = RequestState.Success(combined.items)
        }
        return true
    }

    /**
     * Fetches further pages until the id is found or no more pages remain.
     */
    suspend fun isFavorite(id: String): Boolean {
        // With 100 items per page, 20 passes check about 2000 favorites before giving up.
        var maxCount = 20
        do {
            if (maxCount == 0) {
                Timber.e(Exception("Max favorite check count reached"), "Failed to check isFavorite")
                return false
            }
            maxCount--

            fetchJob?.join()
            // The join above lets this check include a page that was still loading.
            val containsItem = favoritesResult?.items.orEmpty().any { it.id == id }
            if (containsItem) return true
        } while (fetchMore() && fetchJob != null)

        return false
    }

    suspend fun removeFavorite(id: String, type: FavoriteType) {
        favoriteOperation {
            it - favoritesApi.removeFavorite(id, type)
        }
    }

    companion object
}
