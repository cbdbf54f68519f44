package se.tv4.nordicplayer.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

/** A text button of the player's controls and selectors. */
@Composable
fun PlayerButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Button(onClick = onClick, modifier = modifier, content = content)
}

/** An icon button of the player's controls. */
@Composable
fun PlayerActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    IconButton(onClick = onClick, modifier = modifier, content = content)
}

/** The player's icon of the drawable named [name]. */
@SuppressLint("DiscouragedApi")
@Composable
fun PlayerIcon(name: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val id = context.resources.getIdentifier(name, "drawable", context.packageName)
    Icon(painter = painterResource(id), contentDescription = null, modifier = modifier)
}
