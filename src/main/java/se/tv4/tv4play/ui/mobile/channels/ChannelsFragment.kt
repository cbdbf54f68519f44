/*
 * Hosts the channels section and swaps its one child between a content page for "channels" and the
 * channel tableau. The content page is committed first whenever the view is created. After that,
 * radio button events from the shared ToolbarViewModel pick the child.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4playtab.databinding.FragmentChannelsBinding

/**
 * Fragment used to show the channels page.
 *
 * Uses a [ContentPageFragment] which will retrieve the "channels" page.
 */
class ChannelsFragment : Fragment () {

    /**
     * Shared with the activity, so toolbar events sent from outside this fragment reach it.
     */
    private val toolbarViewModel by sharedViewModel<ToolbarViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflated = inflater.inflate(R.layout.fragment_channels, container, false)
        FragmentChannelsBinding.bind(inflated)
        return inflated
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        childFragmentManager.commit {
            replace(
                R.id.fragment_container, ContentPageFragment.newInstance(
                    "channels",
                    PageType.REGULAR_PAGE.toString(),
                    getString(R.string.main_menu__channels)
                )
            )
        }
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        toolbarViewModel.toolbarState.observe(viewLifecycleOwner) { state ->
            // The toolbar's radio buttons switch between the channels page and the channel tableau.
            val fragment = when (state.event ?: return@observe) {
                R.id.radio_one -> ContentPageFragment.newInstance(
                    "channels",
                    PageType.REGULAR_PAGE.toString(),
                    getString(R.string.main_menu__channels)
                )
                R.id.radio_two -> ChannelsTableauFragment()
                else -> return@observe
            }
            // Comparing classes skips a replace when that kind of page is already shown. For
            // example, a radio_one event while the content page is shown creates a new instance,
            // which is then dropped without being committed.
            if (fragment.javaClass != childFragmentManager.findFragmentById(R.id.fragment_container)?.javaClass) {
                childFragmentManager.commit { replace(R.id.fragment_container, fragment) }
            }
        }
    }
}
