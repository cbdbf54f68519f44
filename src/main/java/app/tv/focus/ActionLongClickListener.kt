/*
 * Long-click listener that casts its stored callback by kind, passing the view for kinds 0 to 2
 * and no argument otherwise, and always reports the click as consumed.
 */
package app.tv.focus

import android.view.View

@Suppress("UNCHECKED_CAST")
class ActionLongClickListener(
    private val onLongClick: Function<*>,
    private val kind: Int
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        when (kind) {
            // Description cards pass the long-clicked view
            0, 1, 2 -> (onLongClick as (View) -> Unit)(view)
            else -> (onLongClick as () -> Unit)()
        }
        return true
    }
}
