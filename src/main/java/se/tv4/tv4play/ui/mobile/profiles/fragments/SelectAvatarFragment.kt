/*
 * Screen for choosing a profile avatar. It gets ManageProfilesViewModel through Koin's
 * sharedViewModel, so it shares state with the other profile screens in the same activity. The
 * binding exists only between onCreateView and onDestroyView and is cleared afterwards.
 * fetchProfileAvatarUrlsIfNotFetched is called on view creation and again on each resume.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.player.voting.VotingActionClickListener
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4playtab.databinding.FragmentSelectAvatarBinding

class SelectAvatarFragment : BaseFragment() {

    internal val viewModel by sharedViewModel<ManageProfilesViewModel>()
    internal var binding: FragmentSelectAvatarBinding? = null

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is stored before the root is returned, so onViewCreated can reach it.
        return FragmentSelectAvatarBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the destroyed view be collected; the ?. calls elsewhere depend
        // on it being null then.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.fetchProfileAvatarUrlsIfNotFetched()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.buttonCancel?.setOnClickListener(VotingActionClickListener(this, 6))
        val stateObserver = StateObserver(this, 3)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so a
        // recreated view does not pile up observers.
        viewModel.state.observe(viewLifecycleOwner) { stateObserver(it) }
        viewModel.fetchProfileAvatarUrlsIfNotFetched()
    }
}
