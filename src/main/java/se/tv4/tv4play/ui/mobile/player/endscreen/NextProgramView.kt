/*
 * A ConstraintLayout that inflates the next-program layout into itself on creation, so it can be
 * used from XML or code.
 */
package se.tv4.tv4play.ui.mobile.player.endscreen

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import se.tv4.tv4playtab.databinding.NextProgramViewBinding

open class NextProgramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    init {
        NextProgramViewBinding.inflate(LayoutInflater.from(context), this)
    }
}
