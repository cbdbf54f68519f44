/*
 * Shows a channel card with a logo, the title of what is on now, a progress bar for the current
 * programme and a dark or light background. bindChannel sets all of these in one call and then
 * attaches the listeners. The two callback properties can be set before or after binding, because
 * the listeners read them only when an event fires.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import fi.welnevik.R
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.Tv4BasicChannelCardBinding
import java.util.Calendar

class Tv4BasicChannelCard @JvmOverloads constructor(
    context: Context,
    val attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    attachToRoot: Boolean = true,
) : FrameLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    private val binding: Tv4BasicChannelCardBinding = Tv4BasicChannelCardBinding.inflate(
        LayoutInflater.from(context), this, attachToRoot)

    /**
     * While this is null, a click does nothing.
     */
    var onCardClicked: (() -> Unit)? = null
    /**
     * Defaults to a no-op, so focus changes are ignored until a handler is set.
     */
    var onCardFocusChange: (Boolean) -> Unit = { _ -> }

    val bindingRoot: View = binding.root

    fun bindChannel(logoImageUrl: String?, backgroundStyle: ChannelCardBackgroundStyle, currentTitle: String?,
        currentStart: Calendar?, currentEnd: Calendar?) {
        binding.apply {
            ImageRender.loadImage(context, channelLogo, logoImageUrl, true)
            currentPlaying.setTextOrHide(currentTitle)

            progress.apply {
                // The bar shows only when both times are known. Otherwise it is hidden, so a value
                // from an earlier bind is not left on screen.
                if (currentStart != null && currentEnd != null) {
                    // Inside apply, this assignment sets the progress bar's own progress property.
                    progress = DateTimeUtils.percentElapsed(currentStart, currentEnd)
                    show()
                } else {
                    hide()
                }
            }

            // The when covers both enum values, so adding a style needs a branch here.
            bindingRoot.setBackgroundResource(when (backgroundStyle) {
                ChannelCardBackgroundStyle.DARK -> R.drawable.tv4_basic_channel_card_background_dark
                ChannelCardBackgroundStyle.LIGHT -> R.drawable.tv4_basic_channel_card_background_light
            })

            setupClickListeners(binding)
        }
    }

    // The listeners read the current callbacks when the event happens
    private fun setupClickListeners(binding: Tv4BasicChannelCardBinding) {
        // The listener reads onCardClicked when the click happens, so a later assignment takes
        // effect without rebinding.
        binding.root.setOnClickListener { onCardClicked?.invoke() }
        binding.root.setOnFocusChangeListener { _, hasFocus -> onCardFocusChange(hasFocus) }
    }
}
