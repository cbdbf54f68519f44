package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.compose.runtime.MutableIntState

import se.tv4.tv4play.domain.gdpr.getTcString

// Callbacks of the clip player; kind selects which one runs on the target.
class ClipPlayerCallback(val target: Any, val kind: Int) : () -> Any? {

    // The retry callback of the player content: it bumps the retry counter.
    constructor(playerRetryCount: MutableIntState) : this(playerRetryCount, 4)
    /**
     * Kinds 0 to 3 need a ClipPlayerFragment target and any other kind a MutableIntState; a
     * mismatched pair throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> getTcString((target as ClipPlayerFragment).requireContext())
        1 -> (target as ClipPlayerFragment).requireActivity().finish()
        2 -> {
            (target as ClipPlayerFragment).activity?.onBackPressedDispatcher?.onBackPressed()
            Unit
        }
        3 -> {
            (target as ClipPlayerFragment).playerViewModel.fetchVideoAsset(false)
            Unit
        }
        else -> {
            (target as MutableIntState).intValue++
            Unit
        }
    }
}
