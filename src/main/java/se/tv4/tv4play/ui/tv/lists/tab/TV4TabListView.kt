/*
 * A basic list view that owns a TV4TabAdapter and starts it in click-to-select mode. It exposes
 * the adapter's focus callback and mode to callers and hands the adapter to the multiple list as
 * itemAdapter.
 */
package se.tv4.tv4play.ui.tv.lists.tab

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

class TV4TabListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {


    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = adapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    /**
     * This is declared before init because init reads it, and the same instance backs itemAdapter.
     */
    private val adapter = TV4TabAdapter(TV4TabAdapter.diffCallback)

    init {
        adapter.tabsMode = TV4TabsMode.SELECTION_ON_CLICK
        setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.tab_container)
    }

    /**
     * Reads and writes pass straight through to the adapter, and nothing is stored in the view
     * itself.
     */
    var onItemFocus: ((position: Int) -> Unit)?
        get() = adapter.onItemFocus
        set(onItemFocus) {
            adapter.onItemFocus = onItemFocus
        }

    fun setTabsMode(tabsMode: TV4TabsMode) {
        adapter.tabsMode = tabsMode
    }
}
