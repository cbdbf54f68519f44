/*
 * Holds the menu items, loaded once from MenuService at creation, and the selected item that the
 * menu UI observes.
 */
package se.tv4.tv4play.ui.tv.menu.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.services.menu.MenuService

class HubMenuViewModel(menuService: MenuService) : ViewModel() {
    private val _selectedItem = MutableLiveData<MenuItem>()
    private val menuActivated = MutableLiveData<Boolean>()

    val menuItems: MutableLiveData<List<MenuItem>> = MutableLiveData()
    val selectedItem: LiveData<MenuItem> = _selectedItem
    /**
     * Whether the menu rows are shown activated; emits only on a change.
     */
    val mappedItems: LiveData<Boolean> = menuActivated.distinctUntilChanged()

    init {
        // Loaded synchronously at construction. menuItems is public and mutable, so outside code
        // can replace this list later.
        menuItems.value = menuService.getMenuItems()
    }

    fun selectMenuItem(label: String) {
        // Picks the first item whose title equals label. If nothing matches, or there are no
        // items, the selection stays as it was.
        menuItems.value?.find { it.title == label }?.let { _selectedItem.value = it }
    }

    fun selectItem(item: MenuItem) {
        _selectedItem.value = item
    }
}
