/*
 * Shows one clip row as a linear list of full-description cards and commits new clip lists into
 * its adapter. It hides itself while a different row's clips replace the old ones. Focus
 * callbacks, panel metadata and card size are forwarded to the adapter.
 */
package se.tv4.tv4play.ui.tv.lists.clip

import android.content.Context
import android.util.AttributeSet
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem

class TV4ClipListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    private var lastClipId: String? = null
    private val adapter = TV4ClipAdapter(
        useWaterMarkOnSelectedItem = useWaterMarkOnSelectedItem,
        listType = TV4ClipAdapter.Companion.ListType.LIST
    )

    init {
        setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.card_container, R.id.card_image)
    }

    fun bindClipsItem(clipsItem: TV4MultipleListItem.TV4MultipleListClipsListItem, onItemChanged: (() -> Unit)?) {
        currentItem = clipsItem
        // Hidden while a different clip list is loading, shown again once the new list is committed
        if (lastClipId != clipsItem.id) {
            visibility = GONE
        }
        // On the first call lastClipId is null, so the view hides unless the item's id is also
        // null; a repeat call with the same id before the commit leaves it hidden until the
        // callback runs.
        lastClipId = clipsItem.id
        // The callback runs once the list is committed, so visibility and onItemChanged follow the
        // list actually displayed; with an unchanged id the view stays visible through the update.
        adapter.submitList(clipsItem.items) {
            visibility = VISIBLE
            onItemChanged?.invoke()
        }
    }

    fun setCardSizeOverride(cardSize: TV4FullDescriptionCard.TV4FullDescriptionCardSize?) {
        // Does not rebind, so cards that are already built keep their size.
        adapter.cardSizeOverride = cardSize
    }

    var onItemFocus: ((Int) -> Unit)?
        get() = adapter.onItemFocus
        set(onItemFocus) {
            adapter.onItemFocus = onItemFocus
        }

    var panelMetaData: PanelMetaData?
        get() = adapter.panelMetaData
        set(panelMetaData) {
            // A changed value rebinds every item, so each holder rebuilds its asset metadata from
            // the new panel; equal values skip this work.
            if (adapter.panelMetaData != panelMetaData) {
                adapter.panelMetaData = panelMetaData
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }

}
