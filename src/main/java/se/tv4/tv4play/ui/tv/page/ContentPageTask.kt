/*
 * Runs one deferred action on a content page fragment, chosen by the kind code fixed at
 * construction. It either performs a side effect and returns Unit, or reads the page id or page
 * type from the fragment's arguments.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.tv.dialogs.UpsellDialogFragment

class ContentPageTask(
    private val fragment: BaseContentPageFragment,
    private val kind: Int
) : Function0<Any?> {
    override fun invoke(): Any {
        return when(kind) {

            // Show the upsell dialog
            0 -> {
                // The dialog is added to the child fragment manager, tagged
                // "UpsellDialogFragment".
                UpsellDialogFragment.newInstance(null).show(
                    fragment.childFragmentManager,
                    "UpsellDialogFragment"
                )
                Unit
            }
            1 -> {
                fragment.releasePlayer(false)
                // binding!! throws if this runs after the view is gone.
                fragment.binding!!.backgroundImage
                    .setImageDrawable(null)
                Unit
            }
            2 -> {
                fragment.contentPageViewModel.fetchMorePanels()
                Unit
            }
            3 -> {
                // Returns an empty string when there are no arguments or no PAGE_ID.
                fragment.arguments?.getString("PAGE_ID") ?: ""
            }
            4 -> {
                // valueOf throws IllegalArgumentException when PAGE_TYPE is missing, because it
                // falls back to "", or when it is not a PageType constant name.
                PageType.valueOf(fragment.arguments?.getString("PAGE_TYPE") ?: "")
            }
            else -> {
                // Kind 5 lands here, which is what the error dialog's retry uses.
                fragment.contentPageViewModel.fetchPage(true)
                Unit
            }
        }
    }
}
