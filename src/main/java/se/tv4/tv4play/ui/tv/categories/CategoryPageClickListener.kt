/*
 * Handles a click in the page grid by remembering where the click happened and asking the shared
 * hub view model to open the page.
 */
package se.tv4.tv4play.ui.tv.categories

import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel

class CategoryPageClickListener(val fragment: CategoryGridFragment) :
    PageGridAdapter.OnItemClickListener
{
    override fun onItemClick(position: Int, page: Page) {
        // The clicked position is stored so CategoryGridLayoutListener can focus the same card
        // again after a later layout.
        this.fragment.discoverViewModel.requestId = position
        this.fragment.tvHubViewModel
            .selectPage(
                TvHubViewModel.PageEvent.SelectPageEvent(page.id, page.type),
            )
    }
}
