/*
 * Item decorations that set the spacing of TV4BasicListView layouts, vertical, horizontal and
 * grid. The horizontal and grid ones also draw the list's header and sub-header text over it. Each
 * getItemOffsets picks offsets from the item's adapter position. The header room comes from
 * headerHeight and the text is drawn by drawHeader in onDrawOver, which use the same font-size
 * sum, so the text lands in the space reserved for it. A header font size of 0 or less both
 * removes that space and skips the drawing.
 */
package se.tv4.tv4play.ui.tv.lists.basic

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a vertical [TV4BasicListView]: the first row starts at [firstItemBeginDistance], the
 * others are [distanceBetweenItems] apart, and every row is inset by the perpendicular distances.
 */
class VerticalBasicListDecoration(
    private val firstItemBeginDistance: Int,
    private val distanceBetweenItems: Int,
    private val perpendicularBeginDistance: Int,
    private val perpendicularEndDistance: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION (-1), seen for views being removed, gets the between-items distance.
        outRect.top = if (position == 0) firstItemBeginDistance else distanceBetweenItems
        outRect.left = perpendicularBeginDistance
        outRect.right = perpendicularEndDistance
    }
}

/**
 * Spacing of a horizontal [TV4BasicListView]. A header (font size above 0) takes its font size
 * plus [headerPerpendicularBeginDistance] above the items.
 */
class HorizontalBasicListDecoration(
    private val firstItemBeginDistance: Int,
    private val lastItemEndDistance: Int,
    private val distanceBetweenItems: Int,
    private val perpendicularBeginDistance: Int,
    private val perpendicularEndDistance: Int,
    private val headerFontSize: Int,
    private val headerFontFamily: String?,
    private val headerBeginDistance: Int,
    private val headerPerpendicularBeginDistance: Int,
    private val subHeaderFontSize: Int,
    private val subHeaderFontFamily: String?,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter the count is 0, so count - 1 is -1 and no item gets the end distance.
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) firstItemBeginDistance else distanceBetweenItems
        outRect.right = if (position == count - 1) lastItemEndDistance else 0
        // Every item is in the header's single row, so all of them reserve the header height.
        // Example: perpendicular begin 10, header font 30, header distance 8, sub-header font 20
        // gives a top of 10 + 58 = 68.
        outRect.top = perpendicularBeginDistance + headerHeight(headerFontSize, headerPerpendicularBeginDistance, subHeaderFontSize)
        outRect.bottom = perpendicularEndDistance
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The header is drawn from perpendicularBeginDistance down, so in the example above its
        // baseline is at paddingTop + 48 and the sub-header's at paddingTop + 68, which fits the
        // 68 reserved above the items.
        drawHeader(c, parent, perpendicularBeginDistance, headerFontSize, headerFontFamily, headerBeginDistance, headerPerpendicularBeginDistance, subHeaderFontSize, subHeaderFontFamily)
    }
}

/**
 * Spacing of a grid [TV4BasicListView]: cells are [distanceBetweenItems] apart in both directions
 * and the first row leaves room for the header.
 */
class GridBasicListDecoration(
    private val perpendicularBeginDistance: Int,
    private val distanceBetweenItems: Int,
    private val headerFontSize: Int,
    private val headerFontFamily: String?,
    private val headerBeginDistance: Int,
    private val headerPerpendicularBeginDistance: Int,
    private val subHeaderFontSize: Int,
    private val subHeaderFontFamily: String?,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Without a GridLayoutManager the span count is 1, so every item is in column 0 and only
        // position 0 is in the first row.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = if (position >= 0) position % spanCount else 0
        // Inner edges get half the spacing each, so two neighbours add up to distanceBetweenItems.
        // With 4 spans and a distance of 20, position 6 (column 2) gets 10 and 10, and position 7
        // (column 3) gets 10 and 0. Integer division turns a distance of 21 into 10 + 10.
        outRect.left = if (column == 0) perpendicularBeginDistance else distanceBetweenItems / 2
        outRect.right = if (column == spanCount - 1) 0 else distanceBetweenItems / 2
        // Positions 0 to spanCount - 1 form the first row. They get the header height, which is 0
        // without a header, instead of spacing from a row above.
        outRect.top = if (position in 0 until spanCount) {
            headerHeight(headerFontSize, headerPerpendicularBeginDistance, subHeaderFontSize)
        } else {
            distanceBetweenItems
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Drawn with a top of 0, since the grid's header room is the first row's top offset alone.
        drawHeader(c, parent, 0, headerFontSize, headerFontFamily, headerBeginDistance, headerPerpendicularBeginDistance, subHeaderFontSize, subHeaderFontFamily)
    }
}

/**
 * Adds [lastItemPaddingBottom] below the last item only.
 */
class LastItemBottomSpacingDecoration(private val lastItemPaddingBottom: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter, count - 1 is -1, which equals NO_POSITION, so the explicit check keeps
        // a detached view from getting the padding.
        if (position != RecyclerView.NO_POSITION && position == (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.bottom = lastItemPaddingBottom
        }
    }
}

/**
 * Puts [spacing] between the items of a horizontal list.
 */
class HorizontalListItemSpacingDecoration(private val spacing: Float) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The first item and NO_POSITION get no gap. toInt truncates, so a spacing of 12.7 gives
        // 12.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spacing.toInt()
        }
    }
}

/**
 * The sub-header's size counts only when the header is shown: 30 + 8 + 20 = 58, while a header
 * font of 0 gives 0 whatever the sub-header size.
 */
private fun headerHeight(headerFontSize: Int, headerPerpendicularBeginDistance: Int, subHeaderFontSize: Int): Int =
    if (headerFontSize > 0) headerFontSize + headerPerpendicularBeginDistance + subHeaderFontSize else 0

/**
 * Draws the list's header, and its sub-header below it, at the top of the list, [headerBeginDistance]
 * in from the start.
 */
private fun drawHeader(
    c: Canvas,
    parent: RecyclerView,
    top: Int,
    headerFontSize: Int,
    headerFontFamily: String?,
    headerBeginDistance: Int,
    headerPerpendicularBeginDistance: Int,
    subHeaderFontSize: Int,
    subHeaderFontFamily: String?,
) {
    // Only a TV4BasicListView with a non-null header gets text drawn; any other parent draws
    // nothing.
    val list = parent as? TV4BasicListView ?: return
    val header = list.header ?: return
    if (headerFontSize <= 0) return
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.WHITE
        textSize = headerFontSize.toFloat()
        // Typeface.create with a null family gives the default typeface.
        typeface = Typeface.create(headerFontFamily, Typeface.NORMAL)
    }
    val x = (parent.paddingLeft + headerBeginDistance).toFloat()
    // drawText places the text's baseline at y, so adding the font size puts the baseline about
    // one text height below the header's top.
    var y = (parent.paddingTop + top + headerPerpendicularBeginDistance + headerFontSize).toFloat()
    c.drawText(header, x, y, paint)
    // The sub-header is drawn only below a drawn header.
    val subHeader = list.subHeader ?: return
    if (subHeaderFontSize <= 0) return
    paint.textSize = subHeaderFontSize.toFloat()
    paint.typeface = Typeface.create(subHeaderFontFamily, Typeface.NORMAL)
    // One sub-header font size below the header baseline, so both lines together end at the same
    // headerHeight the offsets reserved.
    y += subHeaderFontSize
    c.drawText(subHeader, x, y, paint)
}
