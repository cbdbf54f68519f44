/*
 * Supplies media3 with the ViewGroup for ad UI, which is the adUiContainer from the given
 * AdsDisplayImpl's binding.
 */
package se.tv4.nordicplayer.view

import android.view.ViewGroup
import androidx.media3.common.AdViewProvider

class AdViewGroupProvider(private val adsDisplay: AdsDisplayImpl) : AdViewProvider {
    override fun getAdViewGroup(): ViewGroup = adsDisplay.binding.adUiContainer
}
