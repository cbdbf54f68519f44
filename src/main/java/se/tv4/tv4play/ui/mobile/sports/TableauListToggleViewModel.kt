/*
 * Keeps the tableau's layout mode in one observable state that a toggle button flips; views read
 * `mode`, which is derived from `viewState`.
 */
package se.tv4.tv4play.ui.mobile.sports

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

/**
 * Holds whether the sports tableau shows panels or a list; the tableau starts with panels.
 */
class TableauListToggleViewModel : ViewModel() {

    val viewState = MutableLiveState(ToggleButtonState(ToggleButtonState.Companion.Mode.PANELS))

    /**
     * Follows `viewState`, so every new state hands its mode to observers.
     */
    val mode: LiveData<ToggleButtonState.Companion.Mode> = viewState.liveData.map { it.mode }

    fun toggleMode() {
        // Both enum values are covered, so PANELS turns into LIST and LIST turns into PANELS.
        val toggleMode = when (viewState.value.mode) {
            ToggleButtonState.Companion.Mode.LIST -> ToggleButtonState.Companion.Mode.PANELS
            ToggleButtonState.Companion.Mode.PANELS -> ToggleButtonState.Companion.Mode.LIST
        }
        viewState.value = ToggleButtonState(toggleMode)
    }
}
