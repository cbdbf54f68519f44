package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R

/**
 * Row content for one track: a check icon with alpha 1 only when selected, 0 otherwise, then the
 * label in the titleMedium style.
 */
@Composable
internal fun RowScope.TrackSelectorItemContent(
    label: String,
    selected: Boolean,
) {
    Row(Modifier.padding(start = 0.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)) {
        // The check mark is only visible for the selected track.
        Icon(
            painter = painterResource(R.drawable.ic_track_selected),
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp).alpha(if (selected) 1f else 0f),
        )
        Text(label, style = MaterialTheme.typography.titleMedium)
    }
}
