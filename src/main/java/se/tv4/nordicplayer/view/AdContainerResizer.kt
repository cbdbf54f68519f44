package se.tv4.nordicplayer.view

class AdContainerResizer(
    private val adsDisplay: AdsDisplayImpl,
    private val maxHeight: Int,
    private val minHeight: Int
) : Runnable {
    override fun run() {
        val videoAdContainer = adsDisplay.binding.adUiContainer
        val layoutParams = videoAdContainer.layoutParams
        // Set the ad container height to twice the height difference.
        val diff = (maxHeight - minHeight) * 2
        // For example, maxHeight 600 and minHeight 400 give 400; equal heights give zero, and
        // minHeight above maxHeight gives a negative value.
        layoutParams.height = diff
        videoAdContainer.layoutParams = layoutParams
    }
}
