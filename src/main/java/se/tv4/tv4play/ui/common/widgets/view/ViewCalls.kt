package se.tv4.tv4play.ui.common.widgets.view

import android.view.View
import se.tv4.tv4playtab.databinding.LayoutSpinnerTransparentBackgroundBinding

/*
 * The view helpers of ViewExt in the form decompiled callers use them: the view passed as the first
 * argument instead of as the receiver.
 */

/** VISIBLE when [shown], else GONE. */
fun setShown(view: View, shown: Boolean): Unit = view.setVisible(shown)

fun setVisible(view: View, visible: Boolean): Unit = view.setVisible(visible)

fun hide(view: View): Unit = view.hide()

/** The spinner overlay's root, which the layout names "background". */
val LayoutSpinnerTransparentBackgroundBinding.background: View
    get() = backgroundView
