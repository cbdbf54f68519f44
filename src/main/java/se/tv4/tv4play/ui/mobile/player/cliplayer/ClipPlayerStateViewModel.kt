package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Saved player state shared by the clip player's fragments. ClipPlayerFragment only obtains it
 * (lazily, through Koin's sharedStateViewModel); no member is read yet.
 */
class ClipPlayerStateViewModel(
    private val savedStateHandle: SavedStateHandle,
) : ViewModel()
