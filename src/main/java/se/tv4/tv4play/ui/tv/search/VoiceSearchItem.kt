/*
 * Compound view that inflates the voice search layout into itself and exposes its icon and its
 * Lottie animation. Focus, click and key handling are passed on to the icon, so callers attach
 * listeners to the item as usual while the icon receives them.
 */
package se.tv4.tv4play.ui.tv.search

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import fi.welnevik.R

class VoiceSearchItem @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
	internal val iconView: ImageView
	internal val animationView: LottieAnimationView

	init {
		val view = LayoutInflater.from(context).inflate(R.layout.voice_search_item, this, true)
		iconView = view.findViewById(R.id.icon_view)
		animationView = view.findViewById(R.id.lottie_animation)
	}

	override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
		if (gainFocus) {
			// Focus passes from the container to the icon, so the icon shows its focused state and
			// its key listener receives key presses.
			iconView.requestFocus()
		}
	}

	override fun setOnClickListener(listener: View.OnClickListener?) {
		// Set on the icon rather than the container, so a click on the container outside the icon
		// is not handled.
		iconView.setOnClickListener(listener)
	}

	override fun setOnKeyListener(onKeyListener: View.OnKeyListener?) {
		iconView.setOnKeyListener(onKeyListener)
	}
}
