/*
 * Adds an asset to the favorites list through FavoritesApi and reports each outcome as a
 * MyListResponse on a hot shared flow for the fragment to show. Each call launches its own
 * coroutine in the view model scope, so several requests can be in flight and their results arrive
 * in completion order.
 */
package se.tv4.tv4play.ui.mobile.engineering

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType

class EngineeringViewModel(
    val favoriteService: FavoritesApi
) : ViewModel() {
    /**
     * With no replay and one buffered slot, a slow collector holds at most one pending result and
     * older ones are dropped, so tryEmit never fails.
     */
    private val mutableMyListResponses = MutableSharedFlow<MyListResponse>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val myListResponses: SharedFlow<MyListResponse> = mutableMyListResponses

    fun addAssetToMyList(assetId: String, type: FavoriteType) {
        viewModelScope.launch {
            try {
                favoriteService.addFavorite(assetId, type)
                mutableMyListResponses.tryEmit(
                    MyListResponse.AddToListSucceeded(assetId)
                )
            } catch (e: RemoteApiException) {
                // Only RemoteApiException is turned into a failure response; any other exception
                // is not caught here.
                mutableMyListResponses.tryEmit(MyListResponse.AddToListFailed(assetId, e))
            }
        }
    }
}
