/*
 * Shows a white label that counts down once per second from countDownSeconds, then calls
 * onAutoPlayCountDownFinished with false. The effect's coroutine decrements the remembered count
 * and the Text reads it, so each tick recomposes the label.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.annotation.StringRes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun EndScreenAutoplayTextCountDown(
    @StringRes autoplaytextId: Int,
    countDownSeconds: Int,
    onAutoPlayCountDownFinished: (boolean: Boolean) -> Unit,
    autoPlayFormat: String?,
) {
    // Keyless remember: a new countDownSeconds does not reset the counter.
    val countDown = remember { mutableStateOf(countDownSeconds) }
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(key1 = countDownSeconds) {
        // Cancelled when countDownSeconds changes or when this leaves composition.
        launch {
            // Decrements the counter once per second until it reaches zero
            while (countDown.value > 0) {
                // The wait comes before the decrement, so a start of 3 shows 3, 2, 1, 0 and
                // finishes after about three seconds.
                delay(1000L)
                countDown.value = countDown.value - 1
            }
            // Fires at once if the count is already zero or below, including when a changed
            // countDownSeconds restarts the effect after the count has run out.
            onAutoPlayCountDownFinished(false)
        }
    }

    Text(
        text = if (autoPlayFormat != null) {
            // The string resource receives autoPlayFormat first and the remaining seconds second.
            stringResource(autoplaytextId, autoPlayFormat, countDown.value)
        } else {
            stringResource(autoplaytextId, countDown.value)
        },
        color = Color.White,
        style = MaterialTheme.typography.labelMedium,
    )
}
