package se.tv4.tv4play.ui.common.channels

import androidx.core.content.ContextCompat

import fi.welnevik.R

/**
* @suppress
*
* Lazy value provider for the fragment: kind 0 gives the play icon size,
* kind 1 the filled play icon and any other kind the outlined play icon.
*/
class ChannelEpgDrawableProvider(
	private val fragment: ChannelSelectedEpgContentFragment,
	private val kind: Int
) : () -> Any? {
	/**
	 * Callers must cast the result: Int for kind 0, a nullable Drawable otherwise.
	 */
	override fun invoke(): Any? {
		return when (kind) {
			0 -> {
fragment.resources.getDimensionPixelSize(R.dimen.spacing_24)
			}
			1 -> {
// Square bounds of playIconSize; null if the drawable cannot be loaded.
ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_play_filled)
?.apply { setBounds(0, 0, fragment.playIconSize, fragment.playIconSize) }
			}
			else -> {
ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_play_outlined)
?.apply { setBounds(0, 0, fragment.playIconSize, fragment.playIconSize) }
			}
		}
	}
}
