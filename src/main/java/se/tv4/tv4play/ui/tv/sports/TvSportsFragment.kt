/*
 * Hosts a radio group and a child fragment container, and shares hub and overlay-tab view models
 * with its activity. The binding is set in onCreateView and is dereferenced in onViewCreated and
 * requestFocus, so those calls need a created view. Child screens are swapped through
 * replaceFragment. Focus goes to the discover radio button, or, once focusPending is false, to the
 * current child if that child is focusable.
 */
package se.tv4.tv4play.ui.tv.sports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.mobile.myaccount.RadioCheckedListener
import se.tv4.tv4play.ui.tv.cdp.CdpFocusSearchHandler
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.page.OverlayTab
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel
import se.tv4.tv4play.ui.tv.player.voting.PollEventHandler
import se.tv4.tv4playtab.databinding.FragmentTvSportsBinding

class TvSportsFragment : Fragment(), FocusableFragment {

    internal val tvHubViewModel by sharedViewModel<TvHubViewModel>()
    internal val overlayTabsViewModel by sharedViewModel<TVOverlayTabsViewModel>()

    var binding: FragmentTvSportsBinding? = null
    var focusPending = true

    fun replaceFragment(fragment: Fragment, tag: String) {
        val currentFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
        // With no current child the tag is null, so the first call always replaces. A repeat call
        // with the same tag is skipped, which avoids re-running the fade transition.
        if (currentFragment?.tag != tag) {
            childFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                replace(R.id.fragment_container, fragment, tag)
                commit()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The fragment manager attaches the root itself, so it is inflated without being attached
        // to container.
        return FragmentTvSportsBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root
    }

    override fun requestFocus() {
        if (focusPending) {
            binding!!.radioDiscover.requestFocus()
        } else {
            focusPending = false
            val fragment = childFragmentManager.findFragmentById(R.id.fragment_container)
            (fragment as? FocusableFragment)?.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.radioGroup.setOnCheckedChangeListener(RadioCheckedListener(1, this))
        binding!!.root.onInterceptFocusSearch = CdpFocusSearchHandler(this, 6)

        with(overlayTabsViewModel) {
            // Observing with viewLifecycleOwner ties the observer to the lifetime of this view
            // rather than of the fragment.
            activeChildTab.observe(viewLifecycleOwner, PollEventHandler(this@TvSportsFragment, 10)::invoke)
            focus(OverlayTab.DISCOVER)
        }
    }

    companion object
}
