/*
 * Shows the hub menu as a vertical list of menu items plus a profile entry and an account entry,
 * and keeps it in sync with the two activity-shared view models. An item click only forwards the
 * item to hubMenuViewModel.selectItem. The highlight changes later, when the selectedItem LiveData
 * reaches a HubMenuObserver. Each observer and each MenuClickListener gets a numeric action code
 * that picks its branch. The adapter lives as long as the fragment, while binding and the
 * observers last only as long as the view.
 */
package se.tv4.tv4play.ui.tv.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.ui.common.widgets.recyclerview.getChildViewHolders
import se.tv4.tv4play.ui.tv.cdp.CdpFocusHandler
import se.tv4.tv4play.ui.tv.menu.adapter.HubMenuAdapter
import se.tv4.tv4play.ui.tv.menu.adapter.MenuSpacingDecorator
import se.tv4.tv4play.ui.tv.menu.model.HubMenuViewModel
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvHubMenuBinding

/**
 * This fragment displays the hub menu and communicates with other hub fragments through the
 * [TvHubViewModel] viewModels feature.
 */
class HubMenuFragment : Fragment(), FocusableFragment {
    /**
     * Both view models come from sharedViewModel, so they are shared with other fragments of the
     * same activity. They and the adapter are public so that HubMenuObserver and MenuClickListener
     * can reach them.
     */
    val tvHubViewModel: TvHubViewModel by sharedViewModel()
    val hubMenuViewModel: HubMenuViewModel by sharedViewModel()

    /**
     * Set in onCreateView and cleared in onDestroyView(). Every use goes through !!, so any access outside
     * that window throws.
     */
    var binding: FragmentTvHubMenuBinding? = null

    /**
     * Built once per fragment instance and reused across view recreations; the click does not
     * touch adapter.selectedItem directly.
     */
    val menuAdapter = HubMenuAdapter(object : HubMenuAdapter.OnMenuItemClickedListener {
        override fun onMenuItemClicked(item: MenuItem) {
            hubMenuViewModel.selectItem(item)
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        return FragmentTvHubMenuBinding.inflate(inflater, container, false).let {
            binding = it
            it.root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached from the old RecyclerView before the
        // binding reference is dropped.
        binding?.menuList?.adapter = null
        binding = null
    }

    override fun requestFocus() {
        val menuList = binding!!.menuList
        // The cast relies on onViewCreated having installed menuAdapter.
        val adapter = menuList.adapter as HubMenuAdapter
        // indexOf gives -1 when nothing is selected. The holder is looked up by adapter
        // position, so a row without a holder falls back to focusing the whole list.
        val selectedIndex = adapter.items.indexOf(adapter.selectedItem)
        val selectedHolder = if (selectedIndex != -1) menuList.findViewHolderForAdapterPosition(selectedIndex) else null
        if (selectedHolder != null) {
            selectedHolder.itemView.requestFocus()
        } else {
            menuList.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val menuList = binding!!.menuList
        menuList.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )
        menuList.adapter = menuAdapter
        menuList.addItemDecoration(MenuSpacingDecorator(view.resources))
        binding!!.menuList.onInterceptFocusSearch = CdpFocusHandler(this, 2)

        // hasFocus is ignored, so both gaining and losing focus on the root redirect focus to the
        // selected row or the list.
        binding!!.root.setOnFocusChangeListener { _, hasFocus ->
            requestFocus()
        }

        val myListContainer = binding!!.profileInfoContainer
        myListContainer.isActivated = true
        // Action 0 opens My List and action 1 opens My Account in MenuClickListener.
        myListContainer.setOnClickListener(MenuClickListener(this, 0))

        val myAccountContainer = binding!!.myAccountContainer
        myAccountContainer.isActivated = true
        myAccountContainer.setOnClickListener(MenuClickListener(this, 1))

        // Codes 0 to 3 map to menu list, selected item, activation flag and profile. Tying them to
        // viewLifecycleOwner stops delivery before onDestroyView clears binding, which
        // HubMenuObserver reads with !!.
        hubMenuViewModel.menuItems.observe(viewLifecycleOwner, HubMenuObserver(this))
        hubMenuViewModel.selectedItem.observe(viewLifecycleOwner, HubMenuObserver(this, 1))
        hubMenuViewModel.mappedItems.observe(viewLifecycleOwner, HubMenuObserver(this, 2))
        tvHubViewModel.profile.observe(viewLifecycleOwner, HubMenuObserver(this, 3))
    }

    companion object
}
