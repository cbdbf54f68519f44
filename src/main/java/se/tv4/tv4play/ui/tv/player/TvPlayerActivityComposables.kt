/*
 * Defines the contents of two button rows, one for channels and one for episodes. Each places a
 * drawable icon before a string-resource label in the labelMedium style, separated by 8 dp of
 * start padding. They are RowScope lambdas, so a caller passes them as the content of a Row-based
 * button.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R

/**
 * The icon has no content description because the label next to it names the button.
 */
val channelsButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.tv),
        contentDescription = null
    )
    Text(
        text = stringResource(R.string.channels),
        modifier = Modifier.padding(start = 8.dp),
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Same layout as channelsButtonLambda, with the episodes icon and label.
 */
val episodesButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.view_agenda),
        contentDescription = null
    )
    Text(
        text = stringResource(R.string.program_page__tabs__episodes__title),
        modifier = Modifier.padding(start = 8.dp),
        style = MaterialTheme.typography.labelMedium
    )
}
