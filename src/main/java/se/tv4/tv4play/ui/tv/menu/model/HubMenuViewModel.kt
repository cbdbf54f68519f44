package se.tv4.tv4play.ui.tv.menu.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.services.menu.MenuService

class HubMenuViewModel(menuService: MenuService) : ViewModel() {
    private val _selectedItem = MutableLiveData<MenuItem>()
    private val sourceItems = MutableLiveData<List<MenuItem>>()

    val menuItems: MutableLiveData<List<MenuItem>> = MutableLiveData()
    val selectedItem: LiveData<MenuItem> = _selectedItem
    /**
     * Emits only when the new list differs by equals from the previous one.
     */
    val mappedItems: LiveData<List<MenuItem>> = sourceItems.distinctUntilChanged()

    init {
        // The items are loaded once, synchronously, when the view model is created.
        menuItems.value = menuService.getMenuItems()
    }

    /**
     * The first item whose name equals label wins. With no match or no items, the current
     * selection stays.
     */
    fun selectByLabel(label: String) {
        menuItems.value?.find { it.name == label }?.let { _selectedItem.value = it }
    }
}
