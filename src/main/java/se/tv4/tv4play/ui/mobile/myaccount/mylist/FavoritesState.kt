package se.tv4.tv4play.ui.mobile.myaccount.mylist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.services.favorites.impl.FavoritesState as ServiceFavoritesState

/** How My list shows one favorites list: loading, empty, failed, or with items. */
sealed class FavoritesState {
    object Empty : FavoritesState()
    object Error : FavoritesState()
    object ItemsUpdated : FavoritesState()
    object ProgramsLoading : FavoritesState()
    object ClipsLoading : FavoritesState()
}

/**
 * The favorites service's two lists as My list states: [favorites] follows the clip list and
 * [favoritesState] the program list. A list not fetched yet reports nothing.
 */
class FavoritesDelegate(favoritesService: FavoritesService) {
    val favorites: LiveData<FavoritesState> = favoritesService.getClipFavorites().toMyListState(FavoritesState.ClipsLoading)
    val favoritesState: LiveData<FavoritesState> = favoritesService.getProgramFavorites().toMyListState(FavoritesState.ProgramsLoading)

    private fun LiveData<*>.toMyListState(loading: FavoritesState): LiveData<FavoritesState> =
        MediatorLiveData<FavoritesState>().also { result ->
            result.addSource(this) { state ->
                when (val listState = state as ServiceFavoritesState) {
                    ServiceFavoritesState.IDLE -> Unit
                    ServiceFavoritesState.BUSY -> result.value = loading
                    is ServiceFavoritesState.Result -> result.value = when {
                        listState.result.isFailure -> FavoritesState.Error
                        listState.items.isEmpty() -> FavoritesState.Empty
                        else -> FavoritesState.ItemsUpdated
                    }
                }
            }
        }
}

val FavoritesViewModel.favoritesDelegate: FavoritesDelegate
    get() = FavoritesDelegate(favoritesService)

/** A service list state as the request state MyListStateObserver reads; nothing while idle. */
internal fun ServiceFavoritesState.toRequestState(): RequestState<*>? =
    when (this) {
        ServiceFavoritesState.IDLE -> null
        ServiceFavoritesState.BUSY -> RequestState.Loading<List<FavoriteAsset>>()
        is ServiceFavoritesState.Result -> result.fold(
            onSuccess = { RequestState.Success(items) },
            onFailure = { RequestState.Failure<List<FavoriteAsset>>(it.message, it) },
        )
    }
