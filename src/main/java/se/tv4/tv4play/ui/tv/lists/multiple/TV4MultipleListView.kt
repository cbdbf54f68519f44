/*
 * Vertical RecyclerView of rows, where each row is a TV4BasicListView or holds one as its first
 * child, filled through setItems into a TV4MultipleListAdapter that is built on the first call.
 * The adapter's focus callback records the focused column for each row, and up/down focus search
 * goes back to that column. Styled attributes read in init set spacing, item sizes, snapping and a
 * key throttle. An update coordinator, shared with the adapter, counts pending list updates, and
 * impressions from scrolling are held back until none are pending.
 */
package se.tv4.tv4play.ui.tv.lists.multiple

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.recyclerview.getChildViewHolders
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4playtab.R

class TV4MultipleListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : RecyclerView(context, attributeSet, defStyleAttr) {
    /**
     * Called with the focused item, its row position and its position inside that row, after
     * selectedPosition and the row's remembered position are stored.
     */
    var onItemFocus: ((TV4MultipleListItem, Int, Int) -> Unit)? = null
    var impressionCallback: ((List<ImpressionEvent>) -> Unit)? = null
    var selectedPosition = 0
        private set
    /**
     * Key is the item type id and row position joined by an underscore, such as "<typeId>_2",
     * mapped to the last focused index in that row; a null type id gives a key starting with
     * "null_".
     */
    private val scrollPositions = HashMap<String, Int>()
    /**
     * Stays -1 when the list_item_size attribute is missing; passed to the adapter as
     * perpendicularOffset.
     */
    private var itemSize = -1
    private var dpadScrollSpeed: TV4BasicListView.DpadScrollSpeed = TV4BasicListView.DpadScrollSpeed.SYSTEM_DEFAULT
    /**
     * Keyed by KeyEvent action, not key code, so every key shares one throttle timestamp per
     * action.
     */
    private val lastKeyEventTimes = HashMap<Int, Long>()
    private val snapToCenterScrollInterpolator = TvMultipleListInterpolator()
    private val throttleMillisecondsSpeed: Int
        get() = dpadScrollSpeed.throttleMillisecondsSpeed

    var onInterceptFocusSearch: (View, Int, View?, Boolean) -> View? = { _, _, _, _ -> null }
    private val updateCoordinator = MultiListUpdateCoordinator()
    /**
     * Throws if read before setItems has created the adapter.
     */
    val multipleListAdapter: TV4MultipleListAdapter
        get() = adapter as TV4MultipleListAdapter

    /**
     * Reads null and drops writes until the adapter exists, so it only sticks after the first
     * setItems call.
     */
    var trackingPageName: String?
        get() = (adapter as? TV4MultipleListAdapter)?.panelName
        set(value) {
            (adapter as? TV4MultipleListAdapter)?.let { it.panelName = value }
        }

    private val snapToCenter: Boolean

    private val itemWidth: Int

    private val decorationSpacing: Int
    private val decorationSpacingVertical: Int

    init {
        val attributes = context.theme.obtainStyledAttributes(attributeSet, R.styleable.sextetAttrIds, 0, 0)
        try {
            itemWidth = attributes.getDimensionPixelSize(R.styleable.sextetAttrIds_list_item_width, -1)
            itemSize = attributes.getDimensionPixelSize(R.styleable.sextetAttrIds_list_item_size, -1)
            decorationSpacing = attributes.getDimensionPixelSize(R.styleable.sextetAttrIds_list_item_spacing, 0)
            decorationSpacingVertical = attributes.getDimensionPixelSize(R.styleable.sextetAttrIds_list_item_spacing_vertical, 0)
            // Any attribute value other than 0, 1 or 2 throws an IllegalStateException while the
            // view is being built.
            dpadScrollSpeed = when (attributes.getInt(R.styleable.sextetAttrIds_list_dpad_scroll_speed, 0)) {
                1 -> TV4BasicListView.DpadScrollSpeed.NORMAL
                2 -> TV4BasicListView.DpadScrollSpeed.SLOW
                0 -> TV4BasicListView.DpadScrollSpeed.SYSTEM_DEFAULT
                else -> {
                    error("Unsupported dpad scroll speed")
                }
            }
            snapToCenter = attributes.getBoolean(R.styleable.sextetAttrIds_snapToCenter, false)
        } finally {
            attributes.recycle()
        }

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // With no item animator, list changes apply without animation.
        itemAnimator = null
        addItemDecoration(TV4MultipleListDecoration(decorationSpacing, decorationSpacingVertical))

        addOnScrollListener(
            object : OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Impressions are only reported once no list updates are pending
                    if (updateCoordinator.pendingUpdates <= 0) {
                        getChildViewHolders().filterIsInstance<ImpressionProvider>().forEach {
                            it.getImpressions()?.let { impressionEvents ->
                                impressionCallback?.invoke(impressionEvents)
                            }
                        }
                    }
                }
            }
        )
        if (snapToCenter) {
            LinearSnapHelper().attachToRecyclerView(this)
        }
    }

    /**
     * The adapter is built only once, so later calls reuse it, along with its offsets and
     * callbacks.
     */
    fun setItems(items: List<TV4MultipleListItem>, isUpdate: Boolean) {
        if (adapter == null) {
            adapter = TV4MultipleListAdapter(
                perpendicularOffset = itemSize,
                firstItemBeginDistance = itemWidth,
                holderCallback = { item, listPosition, itemPosition ->
                    selectedPosition = listPosition
                    // The focused position is also the row's scroll position, read back when
                    // focus moves vertically.
                    scrollPositions["${item.type?.id}_$listPosition"] = itemPosition
                    onItemFocus?.invoke(item, listPosition, itemPosition)
                },
                impressionCallback = { events -> impressionCallback?.invoke(events) },
                updateCoordinator = updateCoordinator
            )
        }
        // Only updates forget the remembered columns; a first load keeps them.
        if (isUpdate) {
            scrollPositions.clear()
        }
        updateCoordinator.updatedLists.clear()
        // Starting at 1 keeps scroll impressions blocked until the commit callback below calls
        // onUpdateCompleted.
        updateCoordinator.pendingUpdates = 1
        // The commit callback runs after the diff is applied and puts the list back at the top on
        // every call, including updates.
        multipleListAdapter.submitList(items) {
            (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(DEFAULT_POSITION, 0)
            updateCoordinator.onUpdateCompleted()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return when (dpadScrollSpeed) {
            TV4BasicListView.DpadScrollSpeed.SYSTEM_DEFAULT -> super.dispatchKeyEvent(event)
            else -> {
                // A null event skips throttling and goes straight to super.
                event?.let {
                    val currentTime = System.currentTimeMillis()

                    if (lastKeyEventTimes.contains(it.action)) {
                        // Blocked events leave the timestamp as it is, so the window counts from
                        // the last event that passed; if throttleMillisecondsSpeed were 200, a
                        // second ACTION_DOWN after 150 ms returns true unhandled, while one after
                        // 250 ms passes and becomes the new reference.
                        if (currentTime - lastKeyEventTimes.getValue(it.action) < throttleMillisecondsSpeed) {
                            return true
                        } else {
                            lastKeyEventTimes[it.action] = currentTime
                        }
                    } else {
                        lastKeyEventTimes[it.action] = currentTime
                    }
                }


                super.dispatchKeyEvent(event)
            }
        }
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val originalFocused = super.focusSearch(focused, direction)
        // True when super's search stayed on the same view, which is passed to the interceptor.
        val isListEqual = focused == originalFocused

        if (focused != null) {
            // A non-null result from the interceptor wins over all default handling.
            onInterceptFocusSearch(focused, direction, originalFocused, isListEqual)?.let {
                return it
            }
        }

        // Handle vertical navigation, focusing the remembered position of a horizontal list if available
        if (focused != null && (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP)) {
            (findParentListView(originalFocused) ?: (originalFocused as? ViewGroup)?.takeIf { it.childCount > 0 }?.getChildAt(0) as? TV4BasicListView)?.run {
                // The remembered column defaults to 0 for a row that was never focused or whose
                // positions were cleared.
                currentItem?.let {
                    val index = scrollPositions["${it.type?.id}_$listParentPosition"] ?: 0 // Default position is 0
                    // findViewByPosition gives null when that index is not laid out, and the
                    // search then falls back to super's result.
                    layoutManager?.findViewByPosition(index)?.let { return it }
                }
            }
        }

        // When super finds no target, the list itself is returned rather than null.
        return originalFocused ?: this
    }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        if (snapToCenter) {
            // The interpolator is used only when snapping to center, so the scroll uses its
            // timing.
            smoothScrollBy(dx, dy, snapToCenterScrollInterpolator)
        } else {
            smoothScrollBy(dx, dy, null)
        }
    }

    /**
     * x is the row adapter position and y the column inside it; a null maps to -1, which matches
     * no holder, so requestFocusAt(2, null) ends in requestFocus() on the whole list.
     */
    fun requestFocusAt(x: Int?, y: Int?): Boolean {
        return findViewHolderForAdapterPosition(x ?: -1)?.itemView?.let { parent ->
            (parent as? RecyclerView
                ?: (parent as? ViewGroup)
                    ?.takeIf { group -> group.childCount > 0 }
                    ?.getChildAt(0) as? TV4BasicListView)
                ?.findViewHolderForAdapterPosition(y ?: -1)
                ?.itemView
        }?.requestFocus() ?: requestFocus()
    }

    /**
     * Climbs the parent chain to the nearest TV4BasicListView ancestor and returns null on a null
     * view or when it reaches a parent that is not a View.
     */
    private fun findParentListView(view: View?): TV4BasicListView? {
        val parent = view?.parent
        return if (parent is TV4BasicListView) {
            parent
        } else if (parent is View) {
            findParentListView(parent)
        } else null
    }

    companion object {
        /**
         * Row that each submitted list is scrolled to once its update is committed.
         */
        const val DEFAULT_POSITION = 0
    }
}
