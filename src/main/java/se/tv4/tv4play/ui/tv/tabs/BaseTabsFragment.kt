/*
 * Abstract tab screen that inflates a title and a multiple-list, puts the subclass's single tabs
 * item into the list, sends tab selection to TabSelectAction and list focus searches to
 * CdpFocusSearchHandler, then focuses either the list or a remembered tab. Subclasses supply the
 * title, the tabs item, what a selection does and what to prepare before focus leaves. The binding
 * exists only from onCreateView to onDestroyView. requestFocus and onViewCreated dereference it
 * with !!, so they must run inside that window.
 */
package se.tv4.tv4play.ui.tv.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.cdp.CdpFocusSearchHandler
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListAdapter
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.tab.TV4TabListView
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.widgets.FocusCapturingConstraintLayout
import se.tv4.tv4playtab.databinding.FragmentBaseTabsBinding
import tabselect.TabSelectAction

abstract class BaseTabsFragment : Fragment(), FocusableFragment {
    private var binding: FragmentBaseTabsBinding? = null

    private val viewModel by activityViewModels<TvHubViewModel>()

    /**
     * FOCUS_INDEX_NONE focuses the list as a whole. Any other value is a child position inside the
     * tab list view, so 2 focuses the third tab.
     */
    var focusIndex = FOCUS_INDEX_NONE

    abstract fun onTabSelected(tabListItem: TV4TabListItem)
    abstract fun prepareFocusLeave()
    abstract val tabsListItem: TV4MultipleListItem.TV4MultipleListTabsListItem

    abstract val title: String

    fun FragmentManager.addFragmentIfAbsent(
        fragment: Fragment,
        tag: String,
    ) {
        // Only a missing tag leads to an add into container_bottom, so once a fragment with that
        // tag is attached, repeated calls do not stack copies.
        if (findFragmentByTag(tag) == null) {
            beginTransaction()
                .add(
                    R.id.container_bottom,
                    fragment,
                    tag
                )
                .commit()
        }
    }

    fun focusMyAccount() {
        // This runs before the event is posted, so the subclass can prepare before the hub moves
        // focus left to "TAG_MY_ACCOUNT".
        prepareFocusLeave()
        viewModel.postFocusSearch(
            TvHubViewModel.FocusSearchEvent(
                "TAG_MY_ACCOUNT",
                FocusSearchDirection.LEFT,
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(
            R.layout.fragment_base_tabs,
            container,
            false,
        ).also { view ->

            val containerBottomId = R.id.container_bottom
            // Each required child is checked before binding, and a missing one throws with its
            // resource name, so a layout mismatch fails here rather than later.
            if (ViewBindings.findChildViewById<FragmentContainerView?>(view, containerBottomId) == null) {
                throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(containerBottomId)}")
            }
            val containerTopId = R.id.container_top
            if (ViewBindings.findChildViewById<ConstraintLayout?>(view, containerTopId) == null) {
                throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(containerTopId)}")
            }

            val tabsListId = R.id.tabs_list
            val tabsListView: TV4MultipleListView = ViewBindings.findChildViewById<TV4MultipleListView>(view, tabsListId) ?:
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(tabsListId)}")

            val titleId = R.id.title
            val titleView: TextView = ViewBindings.findChildViewById<TextView>(view, titleId) ?:
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(titleId)}")

            // The binding is stored only after all checks pass.
            binding = FragmentBaseTabsBinding.bind(view)
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops the reference to the destroyed view hierarchy, and later !!
        // accesses would throw.
        binding = null
    }

    override fun requestFocus() {
        val content = binding!!.tabsList
        if (focusIndex == FOCUS_INDEX_NONE) {
            content.requestFocus()
        } else {
            // If the tab list view is not found or focusIndex is past its last child, the chain
            // yields null and nothing is focused.
            content
                .findViewById<TV4TabListView?>(R.id.tab_section_item_list)
                ?.getChildAt(focusIndex)
                ?.requestFocus()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {

        val currentBinding = binding!!
        val content = currentBinding.tabsList
        val titleView = currentBinding.title
        titleView.text = title
        val item = tabsListItem
        // The list holds exactly one item, the subclass's tabs item, which is also handed to
        // TabSelectAction below.
        val currentList = listOf(item)
        content.setItems(
            currentList, true
        )

        (content.adapter as TV4MultipleListAdapter).holderCallback = TabSelectAction(this, item)

        // Focus searches inside the list go through this handler before the normal result is used.
        content.onInterceptFocusSearch = CdpFocusSearchHandler(this, 7)
        // Focus is requested last, after the items and callbacks are set, so the tab views it
        // targets already exist.
        requestFocus()
    }

    private companion object {
        /**
         * -1 cannot be a child position, so it safely marks "no tab remembered".
         */
        const val FOCUS_INDEX_NONE = -1
    }
}
