/*
 * Custom ConstraintLayout for the next-program panel that fills itself from its layout as soon as
 * it is constructed.
 */
package se.tv4.tv4play.ui.tv.player.endscreen

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.LeanbackNextProgramViewBinding

class TvNextProgramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    init {
        // Passing this as the parent attaches the inflated views to this layout straight away.
        LeanbackNextProgramViewBinding.inflate(LayoutInflater.from(context), this)
    }

    private fun getDefaultAmbienceColor() = ContextCompat.getColor(context, R.color.background)
}
