/*
 * A RecyclerView for D-pad navigated lists that rate-limits arrow-key events and can hold focus at
 * the ends of the list. Spacing, header and orientation properties are read from XML attributes in
 * init and can be changed later. Each change re-runs setupItemDecorations, which chooses a grid,
 * vertical or horizontal decoration from the current layout manager. focusSearch first offers the
 * default result to onInterceptFocusSearch. It then uses findParentRecyclerView to decide whether
 * focus may leave this list along its orientation.
 */
package se.tv4.tv4play.ui.tv.lists.basic

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4playtab.R

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so layout inflation can
 * use the (Context, AttributeSet) form.
 */
open class TV4BasicListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attributeSet, defStyleAttr) {

    /**
     * The setter does nothing when the value is unchanged. Otherwise it installs a new
     * non-reversed LinearLayoutManager, which also replaces any grid manager set through
     * setCurrentLayoutManager, and rebuilds the decorations.
     */
    var orientation = RecyclerView.VERTICAL
        set(value) {
            if (field != value) {
                field = value
                layoutManager = LinearLayoutManager(context, value, false)
                setupItemDecorations()
            }
        }

    /**
     * Position of this list within its parent list. Negative values are stored as 0.
     */
    var listParentPosition: Int? = null
        set(value) {
            // Clamps the value without making it nullable-to-zero: -3 becomes 0, 5 stays 5, and
            // null stays null.
            field = if (value == null) value else (if (value < 0) 0 else value)
        }

    var currentItem: TV4MultipleListItem? = null

    /**
     * Intercept extends arguments
     *
     * focused - Currently focused view
     * dir - Current direction
     * foundNext - Next view found with focusSearch
     * changedFocus - Is next view == current view
     * notInOriginalParent - Is next view outside of original parent
     *
     * Return null to fall back to the default focus handling,
     * or return a view to use it as the result of focusSearch.
     */
    var onInterceptFocusSearch: (
        focused: View?,
        dir: Int,
        foundNext: View?,
        changedFocus: Boolean,
        notInOriginalParent: Boolean
    ) -> View? = {
        _, _, _, _, _ -> null
    }

    var allowedDpadMoveViewIds = listOf<Int>()
        set(value) {
            field = value
        }

    /**
     * -1 means unset; setupItemDecorations turns -1 into 0 before passing it on, and any other
     * value, including 0, is passed as given.
     */
    var firstItemBeginDistance = -1
        set(value) {
            field = value
            setupItemDecorations()
        }

    var lastItemEndDistance = -1
        set(value) {
            field = value
            setupItemDecorations()
        }

    /**
     * Besides rebuilding the decorations, this value decides whether dispatchKeyEvent throttles
     * D-pad events at all.
     */
    var dpadScrollSpeed = DpadScrollSpeed.SYSTEM_DEFAULT
        set(value) {
            field = value
            setupItemDecorations()
        }

    /**
     * Keyed by KeyEvent action, so down and up events are timed separately. All four arrow keys
     * share one entry per action. Values are System.currentTimeMillis times of the last event that
     * was let through.
     */
    private val lastKeyEventTimes: HashMap<Int, Long> = hashMapOf()

    // Focus directions along the list's orientation
    private val orientationKeyEvents: List<Int>
        get() = when (orientation) {
            VERTICAL -> {
                listOf(
                    View.FOCUS_UP,
                    View.FOCUS_DOWN,
                )
            }
            HORIZONTAL -> {
                listOf(
                    View.FOCUS_LEFT,
                    View.FOCUS_RIGHT
                )
            }
            else -> {
                // Only reached from focusSearch when retainFocusOnOrientationLimit is true and
                // orientation holds something other than VERTICAL or HORIZONTAL.
                throw IllegalStateException("Unsupported orientation")
            }
        }

    private val throttleMillisecondsSpeed
        get() = dpadScrollSpeed.throttleMillisecondsSpeed

    var distanceBetweenItems = 0
        set(value) {
            field = value
            setupItemDecorations()
        }

    var perpendicularBeginDistance = 0
        set(value) {
            field = value
            setupItemDecorations()
        }

    var perpendicularEndDistance = 0
        set(value) {
            field = value
            setupItemDecorations()
        }
    private var headerFontFamily: String? = null
    var headerFontSize = 0
        set(value) {
            field = value
            setupItemDecorations()
        }
    private var subHeaderFontFamily: String? = null
    var subHeaderFontSize = 0
        set(value) {
            field = value
            setupItemDecorations()
        }

    var headerBeginDistance = 0
        set(value) {
            field = value
            setupItemDecorations()
        }
    var headerPerpendicularBeginDistance = 0
        set(value) {
            field = value
            setupItemDecorations()
        }

    var retainFocusOnOrientationLimit = false
        set(value) {
            field = value
            setupItemDecorations()
        }

    var useWaterMarkOnSelectedItem = false

    /**
     * Each assignment below goes through its property setter, so the decorations are rebuilt many
     * times. While no layout manager is set yet, setupItemDecorations adds nothing.
     */
    init {
        var dpadScrollSpeedToTransform: DpadScrollSpeed = DpadScrollSpeed.SYSTEM_DEFAULT
        dpadScrollSpeed = dpadScrollSpeedToTransform
        context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.tridecetAttrIds,
            0, 0
        ).apply {
            try {
                // An attribute value of 0 means vertical, and any other value means horizontal.
                // When the attribute is absent, the default of HORIZONTAL gives a horizontal list.
                orientation = if (getInt(
                        R.styleable.tridecetAttrIds_tridecetBasicView_orientation,
                        RecyclerView.HORIZONTAL
                    ) == 0
                ) {
                    RecyclerView.VERTICAL
                } else {
                    RecyclerView.HORIZONTAL
                }
                distanceBetweenItems = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_spacing,
                    0
                )
                firstItemBeginDistance = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_firstItemBeginDistance,
                    -1
                )
                lastItemEndDistance = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_lastItemEndDistance,
                    -1
                )
                perpendicularBeginDistance = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_perpendicularBeginDistance,
                    0
                )
                perpendicularEndDistance = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_perpendicularEndDistance,
                    0
                )
                headerFontSize = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_headerFontSize,
                    0
                )
                subHeaderFontSize = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_subHeaderFontSize,
                    0
                )
                headerBeginDistance = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_headerBeginDistance,
                    0
                )
                headerPerpendicularBeginDistance = getDimensionPixelSize(
                    R.styleable.tridecetAttrIds_tridecetBasicView_headerPerpendicularBeginDistance,
                    0
                )
                // The attribute is matched against enum ordinals: 0 gives SYSTEM_DEFAULT and 1
                // gives NORMAL. Any other value, SLOW's ordinal 2 included, throws.
                dpadScrollSpeedToTransform = when (getInt(
                    R.styleable.tridecetAttrIds_tridecetBasicView_speed,
                    DpadScrollSpeed.SYSTEM_DEFAULT.ordinal
                )) {
                    DpadScrollSpeed.SYSTEM_DEFAULT.ordinal -> DpadScrollSpeed.SYSTEM_DEFAULT
                    DpadScrollSpeed.NORMAL.ordinal -> DpadScrollSpeed.NORMAL
                    else -> throw IllegalStateException("Unsupported dpad scroll speed")
                }
                dpadScrollSpeed = dpadScrollSpeedToTransform
                retainFocusOnOrientationLimit = getBoolean(
                    R.styleable.tridecetAttrIds_tridecetBasicView_retainFocusOnOrientationLimit,
                    false
                )
                useWaterMarkOnSelectedItem = getBoolean(
                    R.styleable.tridecetAttrIds_tridecetWatermarkView_useWaterMarkOnSelectedItem,
                    false
                )
            } finally {
                // In finally so the TypedArray is returned to the pool even when the speed lookup
                // throws.
                recycle()
            }
        }

        // Set unconditionally because the orientation setter skips its work when the attribute
        // matches the VERTICAL default. Without this line, a vertical list would have no layout
        // manager.
        layoutManager = LinearLayoutManager(context, orientation, false)
        setupItemDecorations()
    }

    /**
     * Final so subclasses cannot bypass the throttle. Keys other than the four arrows, and all
     * keys at SYSTEM_DEFAULT speed, fall through to the default dispatch.
     */
    final override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (dpadScrollSpeed != DpadScrollSpeed.SYSTEM_DEFAULT) {
                        val currentTime = System.currentTimeMillis()
                        // A consumed event leaves the timestamp unchanged, so the gap is measured
                        // from the last event let through. At NORMAL (150 ms), down events at 0,
                        // 100 and 160 ms are handled, consumed and handled.
                        if (lastKeyEventTimes.containsKey(event.action)) {
                            if ((currentTime - lastKeyEventTimes.getValue(event.action)) < throttleMillisecondsSpeed) {
                                // Returning true marks the event as handled, so neither this view
                                // nor its children see it.
                                return true
                            } else {
                                lastKeyEventTimes[event.action] = currentTime
                            }
                        } else {
                            lastKeyEventTimes[event.action] = currentTime
                        }

                        return super.dispatchKeyEvent(event)
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Final so subclasses customise focus movement only through onInterceptFocusSearch and
     * retainFocusOnOrientationLimit.
     */
    final override fun focusSearch(focused: View?, direction: Int): View? {
        val output = super.focusSearch(focused, direction)

        // True when the default search returns the view that is already focused, meaning focus
        // would not move.
        val changedFocus = focused == output
        // Compares against the nearest RecyclerView ancestor. An item inside a nested child list
        // therefore counts as outside this list.
        val notInOriginalParent = output != null && findParentRecyclerView(output) != this

        var v: View?

        v = onInterceptFocusSearch.invoke(focused, direction, output, changedFocus, notInOriginalParent)

        // Default handling runs only when the callback returned null. A non-null callback result
        // is returned as it is.
        if (v == null) {
            v = focused

            output?.let {
                val parentOfOutput = findParentRecyclerView(output)

                // With retention on, a move along the list's own axis may only land on a view
                // whose nearest RecyclerView is this one. For example, pressing right on the last
                // item of a horizontal list that would reach another row keeps the current view.
                // Moves across the axis are never held back.
                v = if (retainFocusOnOrientationLimit && this.orientationKeyEvents.contains(direction)) {
                    if (parentOfOutput == this) {
                        output
                    } else {
                        focused
                    }
                } else {
                    output
                }
            }

            // Reached when both the search result and the focused view are null, so the list
            // itself is returned.
            if (v == null) {
                v = this
            }
        }

        return v
    }

    /**
     * Only delegates; being final, it stops subclasses from overriding focus requests.
     */
    final override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return super.requestFocus(direction, previouslyFocusedRect)
    }

    /**
     * Replaces the layout manager and rebuilds the item decorations.
     */
    fun setCurrentLayoutManager(layoutManager: LayoutManager) {
        this.layoutManager = layoutManager
        setupItemDecorations()
    }

    /**
     * ignoreItemSpacing affects only the horizontal decoration. The vertical and grid branches
     * always use distanceBetweenItems.
     */
    fun setupItemDecorations(ignoreItemSpacing: Boolean = false) {
        // Clears every existing decoration first, so repeated calls from the property setters
        // never stack offsets.
        while (itemDecorationCount > 0) {
            removeItemDecorationAt(0)
        }

        // GridLayoutManager extends LinearLayoutManager, so it must be tested first. Any other
        // kind of layout manager, or none, gets no decoration.
        when (layoutManager) {
            is GridLayoutManager -> {
                addItemDecoration(
                    GridBasicListDecoration(
                        perpendicularBeginDistance,
                        distanceBetweenItems,
                        headerFontSize,
                        headerFontFamily,
                        headerBeginDistance,
                        headerPerpendicularBeginDistance,
                        subHeaderFontSize,
                        subHeaderFontFamily
                    )
                )
            }

            is LinearLayoutManager -> {
                // The vertical decoration takes no end distance and no header settings;
                // lastItemEndDistance and the header values are used only by the horizontal and
                // grid branches.
                if (orientation == VERTICAL) {
                    addItemDecoration(
                        VerticalBasicListDecoration(
                            if (firstItemBeginDistance != -1) firstItemBeginDistance else 0,
                            distanceBetweenItems,
                            perpendicularBeginDistance,
                            perpendicularEndDistance
                        )
                    )
                } else {
                    addItemDecoration(
                        HorizontalBasicListDecoration(
                            if (firstItemBeginDistance != -1) firstItemBeginDistance else 0,
                            if (lastItemEndDistance != -1) lastItemEndDistance else 0,
                            if (ignoreItemSpacing) 0 else distanceBetweenItems,
                            perpendicularBeginDistance,
                            perpendicularEndDistance,
                            headerFontSize,
                            headerFontFamily,
                            headerBeginDistance,
                            headerPerpendicularBeginDistance,
                            subHeaderFontSize,
                            subHeaderFontFamily
                        )
                    )
                }
            }
        }
    }

    /**
     * The only way to set the private font family fields. Both are replaced, so omitting an
     * argument resets that font to null.
     */
    fun setFontFamilies(headerFont: String? = null, subHeaderFont: String? = null) {
        headerFontFamily = headerFont
        subHeaderFontFamily = subHeaderFont
        setupItemDecorations()
    }

    fun setLoadingMoreData(loadMore: Boolean) {}

    /** Distance of the next scroll, set by the carousel before it scrolls back to a remembered position. */
    var nextScrollDistance = 0
        private set

    /**
     * Only stores the value; no code here reads nextScrollDistance back.
     */
    fun setDistanceOfNextScroll(distance: Int) {
        nextScrollDistance = distance
    }

    /** Header and sub-header drawn above the items by the item decoration; null draws none. */
    var header: String? = null
        private set
    var subHeader: String? = null
        private set

    /**
     * Replaces both texts at once and rebuilds the decorations, so passing null for one clears it.
     */
    fun setHeader(title: String?, subTitle: String?) {
        header = title
        subHeader = subTitle
        setupItemDecorations()
    }

    /**
     * The smallest gap in milliseconds between accepted D-pad events of the same action. A value
     * of 0 (SYSTEM_DEFAULT) turns throttling off entirely.
     */
    enum class DpadScrollSpeed(val throttleMillisecondsSpeed: Int) {
        SYSTEM_DEFAULT(0),
        NORMAL(150),
        SLOW(260)
    }

    companion object {
        /**
         * Walks up the parent chain and returns the first RecyclerView ancestor, never v itself.
         * If none exists, it returns the topmost view whose parent is not a View, such as the root
         * under a ViewRootImpl.
         */
        fun findParentRecyclerView(v: View): View {
            val parent = v.parent
            // A null parent or a non-View parent ends the walk, so a detached view returns itself.
            return if (parent != null && parent is View) {
                return if (parent is RecyclerView) {
                    parent
                } else {
                    findParentRecyclerView(parent)
                }
            } else {
                v
            }
        }
    }
}
