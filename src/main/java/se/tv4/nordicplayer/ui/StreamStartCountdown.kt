/*
 * Shows a full-screen countdown to the start of a stream, then calls completed once the count
 * reaches zero. StreamStartCountdown keeps the remaining seconds in state and ticks it down once a
 * second. Each value is split into day, hour, minute and second cards drawn by CountdownElement.
 * When both imageUrl and blurHash are given, a poster is decoded at a reduced size after the first
 * layout pass and stretched over the background. Until then, or without them, the background is
 * plain black.
 */
package se.tv4.nordicplayer.ui

import androidx.annotation.PluralsRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.graphics.asImageBitmap
import fi.welnevik.R
import kotlinx.coroutines.delay
import se.tv4.tv4play.services.image.impl.BlurHash

@Composable
fun StreamStartCountdown(
    title: String,
    badge: String?,
    seconds: Long,
    imageUrl: String?,
    blurHash: BlurHash?,
    completed: () -> Unit,
    closePlayer: () -> Unit,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = FontFamily.SansSerif,
) {
    // Remembered without a key, so it holds the first seconds value; the effect below resets it
    // whenever seconds changes.
    val secondsLeft = remember { mutableLongStateOf(seconds) }

    // A new seconds value cancels the running loop before its completed call and starts over. For
    // seconds = 3 it shows 3, 2, 1 and 0 with three one-second waits, then calls completed. A
    // negative value gives an empty range, so completed runs at once and the display keeps that
    // negative value.
    LaunchedEffect(seconds) {
        for (second in seconds downTo 0) {
            secondsLeft.longValue = second

            // No wait after showing 0, so completed follows the final frame directly.
            if (second > 0) {
                delay(1000)
            }
        }

        completed()
    }

    MaterialTheme(colorScheme = darkColorScheme(), typography = createTypography(fontFamily)) {
        // imageSize stays null until the first layout pass, and poster stays null until the decode
        // callback sets it.
        var imageSize by remember { mutableStateOf<IntSize?>(null) }
        var poster by remember { mutableStateOf<ImageBitmap?>(null) }

        if (imageUrl != null && blurHash != null) {
            // Keyed on imageSize and imageUrl, so the poster is requested again for each new layout
            // size or image. The first run with a null size does nothing.
            LaunchedEffect(imageSize, imageUrl) {
                imageSize?.let { size ->
                    // Requested at an eighth of the measured size; the canvas below scales it back up.
                    blurHash.decode(imageUrl, size.width / 8, size.height / 8) { image ->
                        poster = image.bitmap.asImageBitmap()
                    }
                }
            }
        }

        // The measured size of the root box feeds both the decode request and the draw size of the
        // poster.
        Box(modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                imageSize = IntSize(
                    width = it.size.width,
                    height = it.size.height,
                )
            }
        ) {
            // For a 1920×1080 layout the poster is requested at 240×135 and drawn back at
            // 1920×1080. If the size were still null, the bitmap is scaled by eight instead.
            poster?.let { image ->
                Canvas(modifier = Modifier.fillMaxSize()) {
                    drawImage(
                        image = image,
                        dstSize = IntSize(
                            width = imageSize?.width ?: image.width.times(8),
                            height = imageSize?.height ?: image.height.times(8),
                        ))
                }
                // A 40% black layer over the poster keeps the text readable; without a poster the
                // fallback is solid black.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.4f)))
            } ?: Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.Black))
            // The caller's modifier is applied here and again on the back button image below.
            Column(
                modifier = modifier.padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                // The badge is upper-cased and only drawn when present.
                badge?.uppercase()?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .background(Color.Gray, RoundedCornerShape(6.dp))
                            .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
                        color = Color.Black,
                    )
                }
                Text(
                    text = title,
                    modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                val fullSeconds = secondsLeft.longValue

                // Days are not wrapped, so long waits grow the day count. The preview's 123143
                // splits into 1 day, 10 hours, 12 minutes and 23 seconds.
                val second = fullSeconds % 60
                val minute = fullSeconds / 60 % 60
                val hour = fullSeconds / 60 / 60 % 24
                val day = fullSeconds / 60 / 60 / 24

                // Zero-valued cards disappear except seconds. At 1 day 0 hours 5 minutes, the hour
                // card is hidden while the others remain.
                Row {
                    CountdownElement(day, R.plurals.time__unit__day, Modifier.padding(end = 4.dp))
                    CountdownElement(hour, R.plurals.time__unit__hour, Modifier.padding(horizontal = 4.dp))
                    CountdownElement(minute, R.plurals.time__unit__minute, Modifier.padding(horizontal = 4.dp))
                    CountdownElement(second, R.plurals.time__unit__second, Modifier.padding(start = 4.dp), true)
                }
                Text(
                    text = stringResource(R.string.countdown__information),
                    modifier = Modifier.padding(top = 16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Paired with indication = null, so the back button shows no press feedback.
            val interactionSource = remember { MutableInteractionSource() }
            // clickable comes before padding, so the padded area also triggers closePlayer.
            // wrapContentHeight(Alignment.Bottom) pushes the arrow to the bottom of whatever
            // height the caller's modifier gives.
            Image(
                painter = painterResource(R.drawable.arrow_left_circle),
                contentDescription = null,
                modifier = modifier
                    .wrapContentHeight(Alignment.Bottom)
                    .clickable(interactionSource = interactionSource, indication = null, onClick = closePlayer)
                    .padding(start = 32.dp, top = 32.dp, end = 32.dp, bottom = 72.dp),
            )
        }
    }
}

/**
 * Draws one fixed 70 dp card holding a number and its unit. The count is passed to
 * pluralStringResource so the unit takes the matching plural form.
 */
@Composable
fun CountdownElement(seconds: Long, @PluralsRes pluralResId: Int, modifier: Modifier = Modifier, showZero: Boolean = false) {
    // Zero and negative values are skipped unless showZero is set, which only the seconds card
    // does.
    if (seconds > 0 || showZero) {
        Card(
            modifier = modifier.size(70.dp),
            colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.4f)),
            border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.25f)),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = seconds.toString(), style = MaterialTheme.typography.headlineMedium)
                Text(
                    text = pluralStringResource(id = pluralResId, seconds.toInt()),
                    modifier = Modifier.alpha(0.5f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Runs at a 1920×1080 pixel size. imageUrl is null, so the preview shows only the black
 * background.
 */
@Preview(device = "spec:width=1920px,height=1080px,dpi=600")
@Composable
fun PreviewStreamStartCountdown() {
    StreamStartCountdown(
        title = "Manchester City - Inter Milan",
        badge = "Imorgon 20:00",
        seconds = 123143,
        imageUrl = null,
        blurHash = null,
        completed = {},
        closePlayer = {},
        modifier = Modifier.fillMaxSize(),
    )
}
