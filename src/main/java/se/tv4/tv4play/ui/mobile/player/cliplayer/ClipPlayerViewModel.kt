package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import se.tv4.tv4play.domain.model.content.page.PagePanelSource

/**
 * State of the clip player screen: the panel the clips were opened from (kept in the saved state,
 * so it survives process death) and whether the inline clip video is muted or paused.
 */
class ClipPlayerViewModel(
    private val handle: SavedStateHandle,
) : ViewModel() {

    val panelSourceState = AtomicReference<PagePanelSource?>(handle[KEY_PANEL_SOURCE])

    private val mutableMuted = MutableStateFlow(true)
    val isMuted: StateFlow<Boolean> = mutableMuted.asStateFlow()

    private val mutablePaused = MutableStateFlow(false)
    val isPaused: StateFlow<Boolean> = mutablePaused.asStateFlow()

    val pageId: String?
        get() = panelSourceState.get()?.pageId

    fun setPanelSource(panelSource: PagePanelSource) {
        handle[KEY_PANEL_SOURCE] = panelSource
        panelSourceState.set(panelSource)
    }

    /** The page name page views and streams are tracked under; empty before a panel source is set. */
    fun getTrackingPageName(): String = panelSourceState.get()?.pageName.orEmpty()

    fun setMuteState(muted: Boolean) {
        mutableMuted.value = muted
    }

    fun pauseVideo() {
        mutablePaused.value = true
    }

    private companion object {
        const val KEY_PANEL_SOURCE = "se.tv4.tv4playtab.EXTRA_PANEL_SOURCE_ARGS"
    }
}
