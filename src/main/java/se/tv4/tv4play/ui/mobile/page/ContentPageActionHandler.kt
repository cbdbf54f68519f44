/*
 * Acts as a no-argument callback for a content page fragment. The index given at construction
 * fixes which action runs, and the fragment's view model is read only when the callback is called.
 */
package se.tv4.tv4play.ui.mobile.page

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.page.PageType
import timber.log.Timber

class ContentPageActionHandler(
  private val fragment: ContentPageFragment,
  private val index: Int
) : () -> Unit {
  // Index 0 handles the upsell action, any other index loads more page content
  override fun invoke() {
    when (index) {
      0 -> {
        fragment.openUpsellMessage(fragment.getString(R.string.program_page__episodes__upcoming__upsell_text), null)
        Timber.d("TODO: Open upgrade package CTA")
      }
      else -> {
        val viewModel = fragment.viewModel
        // Alphabetical pages fetch more programs and regular or sports pages fetch more panels;
        // any other page type throws UnsupportedOperationException.
        when (viewModel.config.pageType) {
          PageType.STATIC_ALPHABETICAL -> viewModel.fetchMoreAlphabeticalPrograms()
          PageType.REGULAR_PAGE, PageType.SPORTS_PAGE -> viewModel.fetchMoreRegularPagePanels()
          else -> throw UnsupportedOperationException("Unsupported page type " + viewModel.config.pageType)
        }
      }
    }
  }
}
