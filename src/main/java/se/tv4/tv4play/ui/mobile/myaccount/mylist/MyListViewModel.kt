package se.tv4.tv4play.ui.mobile.myaccount.mylist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.services.favorites.FavoritesService

/**
 * Edit mode of My list: the items picked while editing are removed from the list together, and
 * leaving edit mode drops the selection.
 */
class MyListViewModel(private val favoritesService: FavoritesService) : ViewModel() {
    internal var isEditMode = false
    internal val selectedItems = mutableSetOf<FavoriteAsset>()

    fun removeSelectedItems() {
        val items = selectedItems.toList()
        selectedItems.clear()
        viewModelScope.launch {
            items.forEach { favoritesService.removeFavorite(it) }
        }
    }

    fun exitEditMode() {
        isEditMode = false
        selectedItems.clear()
    }
}
