/*
 * Shows a 64 dp circular progress indicator centred in a column, drawn under a dark Material color
 * scheme and tinted with the primary_dark color resource. The expanded flag is passed to modifyIf
 * together with a block that adds a black rectangular background to the column modifier.
 */
package se.tv4.tv4play.ui.common.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import se.tv4.nordicplayer.util.modifyIf

/**
 * Passing any modifier replaces the fillMaxWidth default, so a caller that still wants full width
 * must include it.
 */
@Composable
internal fun LoadingSpinner(
    expanded: Boolean = true,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // Content inside reads MaterialTheme values from the dark scheme, whatever the surrounding app
    // theme is.
    MaterialTheme(colorScheme = darkColorScheme()) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
            modifier = modifier.modifyIf(expanded) { this.background(Color.Black, RectangleShape) }
        ) {
            CircularProgressIndicator(
                modifier = Modifier.Companion.size(64.dp),
                color = colorResource(R.color.primary_dark),
            )
        }
    }
}
