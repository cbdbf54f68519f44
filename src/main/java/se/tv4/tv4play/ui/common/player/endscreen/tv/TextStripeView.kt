package se.tv4.tv4play.ui.common.player.endscreen.tv

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The stripe view placed above the title on the TV end-screen card of another program's episode.
 * It is built once from a context and never configured, so it shows no content of its own.
 */
class TextStripeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs)
