/*
 * Reads a launch extra from the activity's intent. Kind 0 returns the PROGRAM_ASSET_ID string and
 * throws IllegalArgumentException if it is missing. Any other kind returns BACKGROUND_COLOR,
 * defaulting to the background color resource.
 */
package se.tv4.tv4play.ui.tv.cdp

import androidx.core.content.ContextCompat
import fi.welnevik.R

class CdpSimilarTitlesExtrasProvider(
    val activity: CdpSimilarTitlesActivity,
    val kind: Int,
) : Function0<Any> {

    override fun invoke(): Any = when (kind) {
        0 -> with(activity) {
            intent.getStringExtra("PROGRAM_ASSET_ID") ?: throw IllegalArgumentException("Starting with videoId is not supported")
        }

        else -> with(activity) {
            intent.getIntExtra("BACKGROUND_COLOR", ContextCompat.getColor(this, R.color.background))
        }
    }
}
