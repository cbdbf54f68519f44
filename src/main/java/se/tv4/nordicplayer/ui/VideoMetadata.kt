package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import se.tv4.nordicplayer.video.Video

/** The playing video's title, under its series title when it has one. */
@Composable
fun ColumnScope.VideoMetadata(video: Video) {
    video.seriesTitle?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
    Text(video.title, style = MaterialTheme.typography.headlineSmall)
}
