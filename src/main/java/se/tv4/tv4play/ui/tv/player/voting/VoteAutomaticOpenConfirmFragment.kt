/*
 * Shows a TV confirmation screen with confirm and cancel buttons for opening voting automatically.
 * onCreateView inflates the layout, checks that every expected child view exists and then creates
 * the binding. onViewCreated attaches one VoteAutomaticOpenClickListener per button, telling them
 * apart by an integer code, and gives the confirm button initial focus. The binding lives only
 * between onCreateView and onDestroyView.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.AutomaticOpenConfirmViewModel
import se.tv4.tv4playtab.databinding.FragmentTvVoteAutomaticOpenConfirmBinding

class VoteAutomaticOpenConfirmFragment : Fragment() {

    /**
     * Scoped to this fragment, while playerPollViewModel is shared with the hosting activity;
     * neither is read here, so any use goes through the fragment reference given to the click
     * listeners.
     */
    val automaticOpenConfirmViewModel: AutomaticOpenConfirmViewModel by viewModel()
    val playerPollViewModel: PlayerPollViewModel by sharedViewModel()

    /**
     * Non-null only while the view exists; onViewCreated depends on onCreateView having set it.
     */
    var binding: FragmentTvVoteAutomaticOpenConfirmBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv_vote_automatic_open_confirm, container, false)
        // Both buttons are checked before binding so a layout without them fails here with the
        // resource name, not later inside the generated binding.
        val cancelAutomaticOpenButton = ViewBindings.findChildViewById<LinearLayout>(view, R.id.cancel_automatic_open_button)
            ?: missingView(view, R.id.cancel_automatic_open_button)
        val confirmAutomaticOpenButton = ViewBindings.findChildViewById<LinearLayout>(view, R.id.confirm_automatic_open_button)
            ?: missingView(view, R.id.confirm_automatic_open_button)
        // The remaining views are only required to be present
        ViewBindings.findChildViewById<TextView>(view, R.id.continue_watching_button_label)
            ?: missingView(view, R.id.continue_watching_button_label)
        ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
            ?: missingView(view, R.id.subtitle)
        ViewBindings.findChildViewById<TextView>(view, R.id.title)
            ?: missingView(view, R.id.title)
        ViewBindings.findChildViewById<TextView>(view, R.id.vote_again_button_label)
            ?: missingView(view, R.id.vote_again_button_label)
        binding = FragmentTvVoteAutomaticOpenConfirmBinding.bind(view)
        return view
    }

    /**
     * Returns Nothing, so it can sit on the right of an elvis and keep the found view non-null.
     */
    private fun missingView(view: View, id: Int): Nothing =
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view hierarchy while it stays in the
        // back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if run outside the window between onCreateView and onDestroyView.
        with(binding!!) {
            // The same listener type serves both buttons; code 0 marks confirm and code 1 marks
            // cancel.
            confirmAutomaticOpenButton.setOnClickListener(
                VoteAutomaticOpenClickListener(this@VoteAutomaticOpenConfirmFragment, 0)
            )
            cancelAutomaticOpenButton.setOnClickListener(
                VoteAutomaticOpenClickListener(this@VoteAutomaticOpenConfirmFragment, 1)
            )
            // Focus starts on confirm, so the first remote select press confirms.
            confirmAutomaticOpenButton.requestFocus()
        }
    }
}
