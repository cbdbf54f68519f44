/*
 * Shows a confirm-or-cancel prompt for automatic opening inside the voting flow. onCreateView
 * inflates the layout and checks that the four required views exist before binding it.
 * onViewCreated sends both buttons to VoteAutomaticOpenConfirmClickListener, which tells them
 * apart by an action code, and gives the confirm button focus.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4playtab.databinding.FragmentVoteAutomaticOpenConfirmBinding

class VoteAutomaticOpenConfirmFragment() : Fragment() {

  var binding: FragmentVoteAutomaticOpenConfirmBinding? = null

  public val viewModel: VotingViewModel by sharedViewModel<VotingViewModel>()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    var rootView: View = inflater.inflate(R.layout.fragment_vote_automatic_open_confirm, container, false)
    // id always holds the view currently being checked, so the final exception names the one that
    // was not found.
    var id: Int = R.id.cancel_automatic_open_button
    var cancelAutomaticOpenButton: Button? =
        ViewBindings.findChildViewById<Button>(rootView, R.id.cancel_automatic_open_button)
    if (cancelAutomaticOpenButton != null) {
      id = R.id.confirm_automatic_open_button
      var confirmAutomaticOpenButton: Button? =
          ViewBindings.findChildViewById<Button>(rootView, R.id.confirm_automatic_open_button)
      if (confirmAutomaticOpenButton != null) {
        id = R.id.subtitle
        var subtitle: TextView? = ViewBindings.findChildViewById<TextView>(rootView, R.id.subtitle)
        if (subtitle != null) {
          id = R.id.title
          var title: TextView? = ViewBindings.findChildViewById<TextView>(rootView, R.id.title)
          if (title != null) {
            // bind runs only after the manual checks have passed, so the binding gets a layout
            // whose required views are all present.
            this.binding = FragmentVoteAutomaticOpenConfirmBinding.bind(rootView)
            return rootView
          }
        }
      }
    }
    throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(id)))
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    // onViewCreated runs after onCreateView has returned, and by then binding has been set.
    val binding = this.binding!!
    // Action code 0 means confirm and 1 means cancel; the listener chooses its behaviour from this
    // number.
    binding.confirmAutomaticOpenButton.setOnClickListener(VoteAutomaticOpenConfirmClickListener(this,
        0))
    binding.cancelAutomaticOpenButton.setOnClickListener(VoteAutomaticOpenConfirmClickListener(this,
        1))
    // Gives the confirm button focus as soon as the view is created.
    binding.confirmAutomaticOpenButton.requestFocus()
  }
}
