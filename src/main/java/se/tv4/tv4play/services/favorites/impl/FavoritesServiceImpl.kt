/*
 * Keeps favorites in two separate paged lists: one for movies and series, and one for clips. Each
 * list is its own FavoritesList, built from the same API and coroutine scope. Each list's
 * RequestState LiveData is mapped into a FavoritesState held by a MediatorLiveData that starts as
 * IDLE. Observers therefore see BUSY while loading, then a Result with items, success or failure
 * and a hasMore flag. The load calls cancel any running fetch job, clear the stored page result
 * and fetch again, while the add, remove and lookup calls go to one list chosen by the asset's
 * favorite type.
 */
package se.tv4.tv4play.services.favorites.impl

import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.services.favorites.FavoritesList
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.util.RequestState

class FavoritesServiceImpl(
    favoritesApi: FavoritesApi,
    coroutineScope: CoroutineScope,
) : FavoritesService {

    // Favorites of type MOVIE and SERIES
    private val movieSeriesFavorites = FavoritesList(
        favoritesApi = favoritesApi,
        coroutineScope = coroutineScope,
        assetTypes = listOf(
            FavoriteType.MOVIE,
            FavoriteType.SERIES
        )
    )

    // Favorites of type CLIP
    private val clipFavorites = FavoritesList(
        favoritesApi = favoritesApi,
        coroutineScope = coroutineScope,
        assetTypes = listOf(
            FavoriteType.CLIP
        )
    )

    // Movie and series favorites
    private val movieSeriesLiveData: MediatorLiveData<FavoritesState> =
        MediatorLiveData<FavoritesState>(FavoritesState.IDLE).apply {
            // MediatorLiveData forwards source changes only while it has an active observer, so
            // this mapping runs only while something observes getProgramFavorites; until then the
            // value stays IDLE.
            addSource(movieSeriesFavorites.state) { state -> value = movieSeriesFavorites.toFavoritesState(state) }
        }

    // Only Clip favorites
    private val clipLiveData: MediatorLiveData<FavoritesState> =
        MediatorLiveData<FavoritesState>(FavoritesState.IDLE).apply {
            // Same mapping for the clip list, observed through getClipFavorites.
            addSource(clipFavorites.state) { state -> value = clipFavorites.toFavoritesState(state) }
        }

    /**
     * Declared as an extension on FavoritesList so the Success branch can read that list's own
     * favoritesResult for hasMore, which becomes false when favoritesResult is null. A Failure
     * keeps its error, or wraps its message in a new Exception when the error is null.
     */
    private fun FavoritesList.toFavoritesState(state: RequestState<List<FavoriteAsset>>): FavoritesState =
        when (state) {
            is RequestState.Loading -> FavoritesState.BUSY
            is RequestState.Success -> {
                // An empty page always reports hasMore false, whatever favoritesResult says.
                if (state.data.isNotEmpty()) {
                    FavoritesState.Result(
                        result = Result.success(Unit),
                        items = state.data,
                        hasMore = favoritesResult?.hasMore ?: false
                    )
                } else {
                    FavoritesState.Result(
                        result = Result.success(Unit),
                        items = emptyList(),
                        hasMore = false
                    )
                }
            }
            is RequestState.Failure -> FavoritesState.Result(
                result = Result.failure(state.error ?: Exception(state.message)),
                items = emptyList(),
                hasMore = false
            )
        }

    /**
     * Exposes only the movie and series list. Clip state comes from getClipFavorites.
     */
    override fun getProgramFavorites(): MediatorLiveData<FavoritesState> {
        return movieSeriesLiveData
    }

    // Cancels a running fetch and restarts from the first page
    override fun loadProgramFavorites() {
        // Nulling fetchJob after cancel makes isFetchingProgramFavorites return false at once,
        // without waiting for the cancelled coroutine to finish.
        val job = movieSeriesFavorites.fetchJob
        if (job != null) {
            job.cancel()
            movieSeriesFavorites.fetchJob = null
        }
        // Clearing favoritesResult makes fetchMore start again from the first page.
        movieSeriesFavorites.favoritesResult = null
        movieSeriesFavorites.fetchMore()
    }

    // Cancels a running fetch and restarts from the first page
    override fun loadClipFavorites() {
        val job = clipFavorites.fetchJob
        if (job != null) {
            job.cancel()
            clipFavorites.fetchJob = null
        }
        // Clearing favoritesResult makes fetchMore start again from the first page.
        clipFavorites.favoritesResult = null
        clipFavorites.fetchMore()
    }

    /**
     * Only cancels and forgets both fetch jobs; favoritesResult and the values already held by
     * both LiveData objects stay as they were.
     */
    override fun reset() {
        val movieSeriesJob = movieSeriesFavorites.fetchJob
        if (movieSeriesJob != null) {
            movieSeriesJob.cancel()
            movieSeriesFavorites.fetchJob = null
        }
        val clipJob = clipFavorites.fetchJob
        if (clipJob != null) {
            clipJob.cancel()
            clipFavorites.fetchJob = null
        }
    }

    override fun isFetchingProgramFavorites(): Boolean {
        // False when no job is stored, or when the stored job has finished or been cancelled.
        return movieSeriesFavorites.fetchJob?.isActive == true
    }

    override fun hasMoreClipFavorites(): Boolean {
        // False before the first clip page arrives and right after loadClipFavorites clears
        // favoritesResult.
        return clipFavorites.favoritesResult?.hasMore ?: false
    }

    override fun refresh() {
        // Restarts both lists from their first page; each load cancels only its own running fetch.
        loadProgramFavorites()
        loadClipFavorites()
    }

    /**
     * Movies and series share one list, so either type goes to movieSeriesFavorites with the
     * asset's own type passed along.
     */
    override suspend fun addFavorite(asset: FavoriteAsset) {
        when (asset.favoriteType) {
            FavoriteType.MOVIE,
            FavoriteType.SERIES -> movieSeriesFavorites.addFavorite(asset.id, asset.favoriteType)
            FavoriteType.CLIP -> clipFavorites.addFavorite(asset.id, asset.favoriteType)
        }
    }

    override fun getClipFavorites(): MediatorLiveData<FavoritesState> {
        return clipLiveData
    }

    override suspend fun removeFavorite(asset: FavoriteAsset) {
        when (asset.favoriteType) {
            FavoriteType.MOVIE,
            FavoriteType.SERIES -> movieSeriesFavorites.removeFavorite(asset.id, asset.favoriteType)
            FavoriteType.CLIP -> clipFavorites.removeFavorite(asset.id, asset.favoriteType)
        }
    }

    override suspend fun isFavorite(asset: FavoriteAsset): Boolean {
        return when (asset.favoriteType) {
            FavoriteType.MOVIE,
            FavoriteType.SERIES -> movieSeriesFavorites.isFavorite(asset.id)
            FavoriteType.CLIP -> clipFavorites.isFavorite(asset.id)
        }
    }

    /**
     * Removes the asset when it is in the list, else adds it; returns whether it is in the list
     * afterwards.
     */
    override suspend fun toggleFavorite(asset: FavoriteAsset): Boolean {
        // The lookup and the change are separate suspending calls, so the result comes from the
        // state read before the change: an asset not in the list is added and true is returned.
        val inList = isFavorite(asset)
        if (inList) removeFavorite(asset) else addFavorite(asset)
        return !inList
    }
}
