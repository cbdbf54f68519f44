/*
 * Renders the label inside the header's close button: a reload icon followed by the localized
 * close text in white, resolved through the activity's getString.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import fi.welnevik.R

@Composable
internal fun RowScope.FallbackCloseButtonContent(activity: TvFallbackActivity) {
    Row {
        // Padding sits inside the 20 dp size, so the 8 dp end gap shrinks the drawn icon instead
        // of widening it.
        Image(
            painterResource(id = R.drawable.ic_reload),
            null,
            modifier = Modifier
                .size(20.dp)
                .padding(start = 0.dp, end = 8.dp)
        )
        Text(
            text = activity.getString(R.string.fallback__close_cta),
            modifier = Modifier.wrapContentSize(),
            color = Color.White
        )
    }
}
