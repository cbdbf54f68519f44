package se.tv4.tv4play.ui.mobile.player

import android.content.pm.ActivityInfo

import se.tv4.tv4play.domain.model.content.series.Episode

class EpisodeSelectionHandler(
    val fragment: FullScreenPlayerFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (kind) {
            0 -> {
                with(fragment) {
                    // The chosen episode is not forced to start from the beginning.
                    playerViewModel.startPlayback(assetId = (it as Episode).id, startFromBeginning = false)
                }
            }

            else -> {
                // true (the screen is portrait now) locks the activity to landscape and false to
                // portrait. With no attached activity, nothing changes.
                fragment.activity?.requestedOrientation = if (it as Boolean) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }
}
