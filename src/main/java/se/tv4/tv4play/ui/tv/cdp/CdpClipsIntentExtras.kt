/*
 * Reads launch values for CdpClipsActivity and returns them as Any, so callers cast the result.
 * Action 0 requires the asset id put by CdpActivityAction and throws without it. Action 1 falls
 * back to the background color, and any other code builds the clips page path.
 */
package se.tv4.tv4play.ui.tv.cdp

import androidx.core.content.ContextCompat
import fi.welnevik.R

/**
 * Values read by [CdpClipsActivity]; [action] selects which one is returned.
 */
class CdpClipsIntentExtras(
    val activity: CdpClipsActivity,
    val action: Int,
) : Function0<Any> {
    override fun invoke(): Any =
        when (action) {
            0 -> activity.intent.getStringExtra("PROGRAM_ASSET_ID")
                ?: throw IllegalArgumentException("Unable to start CdpClipsActivity without a valid parameter")
            1 -> activity.intent.getIntExtra(
                "BACKGROUND_COLOR",
                ContextCompat.getColor(
                    activity,
                    R.color.background,
                ),
            )
            else -> "/program/clips/" + activity.programAssetId
        }
}
