/*
 * Fragment that inflates its layout, subscribes to budget-spent poll events through its view model
 * and puts focus on the back button.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4playtab.databinding.FragmentTvEliminationAllBudgetSpentBinding

class EliminationAllBudgetSpentFragment : Fragment() {

    internal val viewModel by viewModel<EliminationAllBudgetSpentViewModel>()
    internal var binding: FragmentTvEliminationAllBudgetSpentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTvEliminationAllBudgetSpentBinding.inflate(inflater, container, false)
        // Kept in a field so that onViewCreated, which runs after this, can reach the back button.
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with the view lifecycle keeps the poll flow collected only while the view
        // exists.
        viewModel.events.observe(viewLifecycleOwner) { }
        binding!!.backVoteButton.requestFocus()
    }
}
