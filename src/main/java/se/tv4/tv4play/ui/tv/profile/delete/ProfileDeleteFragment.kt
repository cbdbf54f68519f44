/*
 * Hosts the delete-profile screen. It inflates its layout and keeps the view binding. Through Koin
 * it uses the ProfilesViewModel shared with its activity. Once the view exists, every state
 * emitted by stateLiveData goes to a new PollEventHandler built with this fragment and 7.
 */
package se.tv4.tv4play.ui.tv.profile.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.tv.player.voting.PollEventHandler
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4playtab.databinding.FragmentProfileDeleteBinding

class ProfileDeleteFragment : Fragment() {

    internal val viewModel: ProfilesViewModel by sharedViewModel()

    companion object {}

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentProfileDeleteBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_profile_delete, container, false)

        binding = FragmentProfileDeleteBinding.bind(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed. A fresh
        // handler is created for each emission.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { PollEventHandler(this, 7).invoke(it) }
    }
}
