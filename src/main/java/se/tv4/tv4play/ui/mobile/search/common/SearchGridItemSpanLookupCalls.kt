package se.tv4.tv4play.ui.mobile.search.common

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** [newSearchGridItemSpanSizeLookup] for this list. */
fun RecyclerView.newSearchGridItemSpanSizeLookup(defaultSpanSize: Int): GridLayoutManager.SpanSizeLookup =
    newSearchGridItemSpanSizeLookup(defaultSpanSize, this)
