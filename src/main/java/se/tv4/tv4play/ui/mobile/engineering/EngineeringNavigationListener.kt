/*
 * Opens one of two engineering screens on click, chosen by an integer action given at
 * construction. OPEN_GRAPH_CALL_ACTION starts EngineeringGraphCallListActivity from the fragment.
 * Every other value, OPEN_FONT_PRESS_ACTION included, starts EngineeringFontPreviewActivity
 * through the fragment's required context.
 */
package se.tv4.tv4play.ui.mobile.engineering

import android.content.Intent
import android.view.View
import se.tv4.tv4play.ui.mobile.engineering.graphcall.EngineeringGraphCallListActivity

/**
 * The default action equals OPEN_GRAPH_CALL_ACTION, because both are DEFAULT.
 */
class EngineeringNavigationListener(
    val fragment: EngineeringSettingsFragment,
    val action: Int = DEFAULT
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            OPEN_GRAPH_CALL_ACTION -> fragment.startActivity(
                Intent(
                    fragment.context,
                    EngineeringGraphCallListActivity::class.java
                )
            )

            else -> {
                // requireContext throws if the fragment is detached, rather than building the
                // intent with a null context.
                val context = fragment.requireContext()
                context.startActivity(
                    Intent(
                        context,
                        EngineeringFontPreviewActivity::class.java
                    )
                )
            }
        }
    }

    companion object {
        private const val DEFAULT: Int = 0

        const val OPEN_GRAPH_CALL_ACTION: Int = DEFAULT

        const val OPEN_FONT_PRESS_ACTION: Int = OPEN_GRAPH_CALL_ACTION + 1
    }
}
