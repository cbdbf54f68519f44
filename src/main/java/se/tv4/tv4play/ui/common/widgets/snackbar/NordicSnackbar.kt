/*
 * Shows a long-duration Material Snackbar whose default content is replaced by an inflated custom
 * layout holding a title and an optional icon. Each call to showSnackbar builds a fresh binding
 * and Snackbar from parentView.
 */
package se.tv4.tv4play.ui.common.widgets.snackbar

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4playtab.databinding.LayoutSnackbarBinding

class NordicSnackbar(val parentView: View) {
    fun showSnackbar(title: String, icon: Int?) {
        val layoutSnackbarBinding =
            LayoutSnackbarBinding.bind(View.inflate(parentView.context, R.layout.layout_snackbar, null))

        val snackbar =
            Snackbar.make(parentView, "", Snackbar.LENGTH_LONG)

        val snackbarLayoutView = snackbar.view as ViewGroup
        // Clearing the default views, padding and elevation and making the background tint
        // transparent leaves only the custom layout visible.
        snackbarLayoutView.removeAllViews()
        snackbarLayoutView.addView(layoutSnackbarBinding.root)
        snackbarLayoutView.setPadding(0, 0, 0, 0)
        snackbarLayoutView.elevation = 0f
        snackbarLayoutView.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    parentView.context,
                    android.R.color.transparent
                )
            )

        layoutSnackbarBinding.text.text = title

        // A null icon hides the image view instead of leaving it empty.
        if (icon != null) {
            layoutSnackbarBinding.icon.setImageResource(icon)
        } else {
            layoutSnackbarBinding.icon.hide()
        }

        snackbar.show()
    }
}
