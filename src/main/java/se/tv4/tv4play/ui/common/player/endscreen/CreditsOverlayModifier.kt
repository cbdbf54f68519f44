/*
 * Builds a full-size black overlay modifier that either dims the content beneath it by half or is
 * fully clear.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import fi.welnevik.R

/**
 * With transparent true, the layer still fills the space but draws nothing visible; otherwise
 * alpha 0.5 lets half the content show through.
 */
@Composable
fun creditsOverlayModifier(transparent: Boolean): Modifier =
    Modifier.fillMaxSize().background(
        brush = SolidColor(colorResource(R.color.black)),
        alpha = if (transparent) 0.0f else 0.5f,
    )
