/*
 * Shows sports content in a single child container, starting with the sport content page and then
 * following the toolbar state shared with the host activity. Each toolbar event builds a candidate
 * child, either the content page or the sports tableau, and commits it only when its class differs
 * from the current child's.
 */
package se.tv4.tv4play.ui.mobile.sports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import fi.welnevik.R
import fi.welnevik.databinding.FragmentSportsBinding
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel

class SportsFragment : Fragment() {

    /**
     * Scoped to the activity rather than this fragment, so toolbar events raised outside this
     * fragment reach it.
     */
    private val toolbarViewModel by sharedViewModel<ToolbarViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentSportsBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Replaces any child already in the container, so every new view starts on the sport
        // content page.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                ContentPageFragment.newInstance("sport", PageType.REGULAR_PAGE.toString(), getString(R.string.main_menu__sport))
            )
            .commit()

        // Keeps the shared toolbar state observed for as long as this view lives
        toolbarViewModel.toolbarState.observe(viewLifecycleOwner) { state ->
            // The toolbar's radio buttons switch between the sport page and the sports tableau.
            val fragment = when (state.event ?: return@observe) {
                R.id.radio_one -> ContentPageFragment.newInstance("sport", PageType.REGULAR_PAGE.toString(), getString(R.string.main_menu__sport))
                R.id.radio_two -> SportsTableauFragment()
                else -> return@observe
            }
            // A fresh instance is built on every event, so only classes are compared: pressing
            // radio one while the content page shows commits nothing and the page is not reloaded.
            if (fragment.javaClass != childFragmentManager.findFragmentById(R.id.fragment_container)?.javaClass) {
                childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
            }
        }
    }
}
