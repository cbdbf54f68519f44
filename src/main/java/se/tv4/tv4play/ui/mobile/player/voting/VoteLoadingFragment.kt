/*
 * Inflates a fixed loading layout, with no state, listeners or view model behind it.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import se.tv4.tv4playtab.databinding.FragmentVoteLoadingBinding

class VoteLoadingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentVoteLoadingBinding.inflate(inflater, container).root
}
