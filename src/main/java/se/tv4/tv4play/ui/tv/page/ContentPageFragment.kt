/*
 * Shows a category or custom page, built on BaseContentPageFragment. newInstance stores the page
 * id and type in the arguments, which ContentPageTask kinds 3 and 4 read back. After the view is
 * created, a focus-search interceptor is installed on the root view.
 */
package se.tv4.tv4play.ui.tv.page

import android.os.Bundle
import android.view.View
import se.tv4.tv4play.ui.tv.cdp.CdpFocusSearchHandler

/**
 * Fragment for the category screen/showing a custom page
 */
class ContentPageFragment : BaseContentPageFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // super.onViewCreated must run first, so that binding is set before it is dereferenced
        // here.
        binding!!.root.onInterceptFocusSearch = CdpFocusSearchHandler(
                this,
                3
            )
    }

    companion object {
        /**
         * pageTypeId must be the exact name of a PageType constant, because ContentPageTask kind 4
         * reads it back with PageType.valueOf, which throws on any other string.
         */
        fun newInstance(pageId: String, pageTypeId: String) = ContentPageFragment().apply {
            arguments = Bundle().apply {
                putString("PAGE_ID", pageId)
                putString("PAGE_TYPE", pageTypeId)
            }
        }
    }
}
