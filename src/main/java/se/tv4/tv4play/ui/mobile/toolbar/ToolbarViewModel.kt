package se.tv4.tv4play.ui.mobile.toolbar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.tv4.tv4play.api.storage.UserStore

/**
 * The phone toolbar's state, shared by the main activity (which draws it) and its pages (which set it).
 */
class ToolbarViewModel(val userStore: UserStore) : ViewModel() {

    enum class ToolbarType { OPAQUE, TRANSPARENT, FADING_GRADIENT }

    /**
     * [backgroundColor] is the tint laid over the toolbar background; [selectedIndex] the checked id of
     * the toolbar's radio group (page or tableau on the sports and channels pages).
     */
    data class ToolbarState(
        val title: String? = null,
        val type: ToolbarType = ToolbarType.OPAQUE,
        val alpha: Float = 1f,
        val backgroundColor: Int? = null,
        val selectedIndex: Int = 0,
        val menuVisible: Boolean? = null,
        val showProfileMenu: Boolean = true,
        /** Set by screens that show no back arrow. */
        val hideBackButton: Boolean = false
    ) {
        /** The checked radio button's id, or null before one is checked. */
        val event: Int? get() = selectedIndex.takeIf { it != 0 }
    }

    val toolbarState = MutableLiveData(ToolbarState())

    private fun update(change: (ToolbarState) -> ToolbarState) {
        toolbarState.value = change(toolbarState.value ?: ToolbarState())
    }

    fun setToolbarType(type: ToolbarType) = update { it.copy(type = type) }

    fun setTitle(title: String?) = update { it.copy(title = title) }

    fun setColor(color: Int) = update { it.copy(backgroundColor = color) }

    /** Shows or hides the toolbar's menu items (the profile menu). */
    fun setToolbarVisible(visible: Boolean) = update { it.copy(menuVisible = visible, showProfileMenu = visible) }
}
