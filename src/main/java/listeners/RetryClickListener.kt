package listeners

import android.view.View
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment

/**
 * Click listener of the retry buttons (R8-merged under this name); [kind] selects the screen.
 * Kind 26: the content page's error view, which loads its page again from a bare loader.
 */
class RetryClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            26 -> (target as ContentPageFragment).viewModel.loadPage(true)
        }
    }
}
