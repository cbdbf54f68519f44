package common

import android.view.View

/**
 * The offset of view inside ancestor along one edge (edge gives a view's offset in its parent,
 * e.g. { it.left }), summed over the views between them; the whole chain when ancestor is not one.
 */
fun relativeOffset(view: View, ancestor: View, edge: (View) -> Int): Int {
    var offset = 0
    var current: View? = view
    while (current != null && current !== ancestor) {
        offset += edge(current)
        current = current.parent as? View
    }
    return offset
}
