package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.lifecycle.ViewModel

/**
 * Activity-scoped view model of the clip player screen. ClipPlayerFragment only obtains it
 * (lazily, through Koin's sharedViewModel); no member is read yet.
 */
class SharedViewModel : ViewModel()
