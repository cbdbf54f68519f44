package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable

/**
 * Custom composable content together with the video alignment to use for it.
 */
public data class CustomContent(
    val content: @Composable () -> Unit,
    val videoAlignment: CustomContentVideoAlignment,
)
