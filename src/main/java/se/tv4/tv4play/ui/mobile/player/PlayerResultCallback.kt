/*
 * When an activity started for a result returns, asks the player view model to fetch the video
 * asset again with false as its flag, whatever the result code.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel

class PlayerResultCallback(val activity: PlayerActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.playerViewModel.fetchVideoAsset(false)
    }
}
