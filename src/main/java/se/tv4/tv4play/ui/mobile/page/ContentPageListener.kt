/*
 * Forwards pull-to-refresh and fragment results to the content page's view model. A refresh
 * reloads the page, and any fragment result clears continue watching, whatever the index.
 */
package se.tv4.tv4play.ui.mobile.page

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class ContentPageListener(
  private val fragment: ContentPageFragment,
  private val index: Int
) : SwipeRefreshLayout.OnRefreshListener, FragmentResultListener {
  override fun onRefresh() {
    fragment.viewModel.loadPage(false)
  }

  override fun onFragmentResult(requestKey: String, result: Bundle) {
    when (index) {
      1 -> fragment.viewModel.clearContinueWatching()
      else -> fragment.viewModel.clearContinueWatching()
    }
  }
}
