/*
 * Inflates the ad layout without attaching it to a parent, and keeps the ad UI container the same
 * size as the clip view each time the clip is laid out.
 */
package se.tv4.nordicplayer.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import se.tv4.nordicplayer.databinding.AdsDisplayBinding

class AdsDisplayImpl(context: Context) : AdsDisplay {
    val binding = AdsDisplayBinding.inflate(LayoutInflater.from(context), null, false).apply {
        adUiClip.addOnLayoutChangeListener(::syncAdUiClip)
    }
    val stateHolder = AdViewGroupProvider(this)

    override fun syncAdUiClip(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // For example, a clip laid out from 0 to 1080 across and 0 to 608 down gives a 1080 by 608
        // container; reassigning layoutParams makes the container lay out again.
        binding.adUiContainer.layoutParams = binding.adUiContainer.layoutParams.apply {
            width = right - left
            height = bottom - top
        }
    }
}
