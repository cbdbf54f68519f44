package app.search.pages

import android.view.View
import se.tv4.tv4play.ui.mobile.search.common.SearchItem

// action tells which view holder created the listener; both behave the same
class SearchPageClickListener(
    @JvmField val onClick: (searchItem: SearchItem.SearchPageItem) -> Unit,
    @JvmField val item: SearchItem.SearchPageItem,
    @JvmField val action: Int
) :
    View.OnClickListener {

    /**
     * The clicked view is ignored; each click passes the item bound at construction, whatever
     * action is.
     */
    override fun onClick(view: View) = onClick.invoke(item)
}
