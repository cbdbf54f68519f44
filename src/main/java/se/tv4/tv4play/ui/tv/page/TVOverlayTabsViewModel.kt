package se.tv4.tv4play.ui.tv.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow

/** The tabs shown over the TV sports section. */
enum class OverlayTab {
    DISCOVER,
    TABLEAU,
}

/** Which overlay tab is active and whether the tab row is shown. */
data class OverlayTabState(val tab: OverlayTab, val visible: Boolean)

/**
 * Shared by the TV sports fragments: the active overlay tab and the visibility of the tab row.
 * The sports fragment observes [activeChildTab] and swaps its child page on a tab change.
 */
class TVOverlayTabsViewModel : ViewModel() {

    val state = MutableStateFlow(OverlayTabState(OverlayTab.DISCOVER, visible = true))

    val activeChildTab: LiveData<OverlayTabState> = state.asLiveData()

    /** Shows the tab row with [tab] active. */
    fun focus(tab: OverlayTab) {
        state.value = OverlayTabState(tab, visible = true)
    }

    fun showOverlayTabs() {
        state.value = state.value.copy(visible = true)
    }

    fun hideOverlayTabs() {
        state.value = state.value.copy(visible = false)
    }
}
