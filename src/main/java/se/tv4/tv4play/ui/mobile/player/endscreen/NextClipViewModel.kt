package se.tv4.tv4play.ui.mobile.player.endscreen

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Holds the clips the next-clip end screen offers; the player's actions set them and the end
 * screen observes them.
 */
class NextClipViewModel : ViewModel() {
    val nextClipContent = MutableLiveData<NextClipContent>()
}
