package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R

// Indicator dot, dimmed unless selected
internal val recommendedTitlesLambda: @Composable (Boolean) -> Unit = { selected ->
    val white = colorResource(id = R.color.white)
    val whiteAlpha50 = colorResource(id = R.color.white_alpha_50)
    Box(
        modifier = Modifier
            .size(size = 8.dp)
            .background(
                color = if (!selected) whiteAlpha50
                else white,
                shape = CircleShape
            )
    )
}
