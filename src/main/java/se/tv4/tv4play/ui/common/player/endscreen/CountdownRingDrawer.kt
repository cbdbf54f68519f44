/*
 * Paints a rounded fill from the left edge behind a composable's content, with its width following
 * a countdown animation value, and then draws the content over it.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import se.tv4.nordicplayer.ui.cornerRadius

class CountdownRingDrawer(
	val countdownDone: Boolean,
	val countdownAnimation: Animatable<Float, *>,
	val color: Color,
) : Function1<ContentDrawScope, Unit> {
	override fun invoke(Surface: ContentDrawScope) {
		val cornerRadiusPx = with(Surface) {
			cornerRadius.toPx()
		}
		// A finished countdown pins progress at 1, so a 200 px wide surface fills all 200 px; at
		// an animation value of 0.25 it fills 50 px.
		val progress = if (countdownDone) {
			1f
		} else {
			countdownAnimation.value
		}

		// Fill the background from the left edge in proportion to the countdown progress
		val fillWidth = Surface.size.width * progress
		val fillHeight = Surface.size.height
		Surface.clipRect(right = fillWidth, bottom = fillHeight) {
			drawRoundRect(
				color = color,
				cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx),
			)
		}
		// The content is drawn after the fill so it stays on top; drawing it first would paint the
		// fill over it.
		Surface.drawContent()
	}
}
