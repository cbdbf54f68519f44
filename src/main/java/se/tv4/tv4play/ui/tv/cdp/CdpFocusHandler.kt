package se.tv4.tv4play.ui.tv.cdp

import android.view.View
import androidx.core.view.isVisible
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.clips.ClipsFocusAction
import se.tv4.tv4play.ui.tv.clips.ClipsFragment
import se.tv4.tv4play.ui.tv.menu.HubMenuFragment
import se.tv4.tv4play.ui.tv.mylist.MyListFragment
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.player.endscreen.TvNextClipFragment
import se.tv4.tv4play.ui.tv.player.voting.PollsFragment
import se.tv4.tv4play.ui.tv.player.voting.SurveyResultListFragment
import se.tv4.tv4play.ui.tv.player.voting.VoteContestantsFragment

// Focus search handlers for several screens; switchCase selects the screen held in captured
class CdpFocusHandler(private val captured: Any, private val switchCase: Int) : Function5<View?, Int, View?, Boolean, Boolean, View?> {
  override fun invoke(
    focused: View?,
    direction: Int,
    found: View?,
    changedFocus: Boolean,
    notInOriginalParent: Boolean,
  ): View? {
    // Any switchCase outside 0 to 6 falls to the last branch, so captured must then be a
    // VoteContestantsFragment or the cast throws ClassCastException.
    return when (switchCase) {
      0 -> with(captured as CdpMoreEpisodesActivity) {
        if (direction == View.FOCUS_LEFT) {
          binding.seasonsList.getNextViewFocus()
        } else {
          null
        }
      }
      1 -> with(captured as ClipsFragment) {
        // Keep focus here and let the posted action move it once the current focus search is done
        if (direction == View.FOCUS_LEFT && found != null && found.id == R.id.hub_menu_fragment) {
          binding!!.root.post(ClipsFocusAction(this, 2))
          focused
        } else if (direction == View.FOCUS_DOWN) {
          binding!!.root.post(ClipsFocusAction(this, 3))
          focused
        } else {
          null
        }
      }
      2 -> with(captured as HubMenuFragment) {
        if (!notInOriginalParent) {
          found
        } else {
          if (direction == View.FOCUS_DOWN) {
            // Prevent losing focus when moving down
            binding!!.profileInfoContainer.takeIf { it.isVisible } ?: binding!!.myAccountContainer
          } else {
            // A null tag falls back to "hub_menu_fragment"; focused is returned after posting.
            tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(tag ?: "hub_menu_fragment", FocusSearchDirection.fromFocusSearchCode(direction)))
            focused
          }
        }
      }
      3 -> with(captured as MyListFragment) {
        // Checked in order: a left search with notInOriginalParent set is handled first, then an
        // upward one with notInOriginalParent set; the other upward check applies within the list,
        // and focused stands in when binding is null.
        if (notInOriginalParent && direction == View.FOCUS_LEFT) {
          tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(tag ?: "NO TAG PROVIDED", FocusSearchDirection.fromFocusSearchCode(direction)))
          focused
        } else if (notInOriginalParent && direction == View.FOCUS_UP) {
          // Up from the top row leaves the list for the account buttons above it
          found
        } else if (direction == View.FOCUS_UP && (focused?.id == R.id.line_program || focused?.id == R.id.line_clip || userStore.getUser().isNotEmpty())) {
          // Prevent focus leaving from tabs when a program is focused or when currently logged in
          binding?.myListGridView ?: focused
        } else if (!notInOriginalParent) {
          null
        } else {
          focused
        }
      }
      4 -> with(captured as TvNextClipFragment) {
        // Cancels the countdown on every search in any direction, then returns found unchanged.
        countDownViewModel.cancelCountDown()
        found
      }
      5 -> with(captured as PollsFragment) {
        when (notInOriginalParent) {
          true -> when {
            (direction == View.FOCUS_DOWN || direction == View.FOCUS_RIGHT) -> focused
            // requireView throws if the fragment has no view at this point.
            direction == View.FOCUS_LEFT -> requireView().findViewById<View>(R.id.close_vote_button)
            else -> null
          }
          else -> null
        }
      }
      6 -> with(captured as SurveyResultListFragment) {
        when (notInOriginalParent) {
          // Unlike the polls and contestant branches, a downward search here returns null.
          true -> when {
            (direction == View.FOCUS_RIGHT) -> focused
            direction == View.FOCUS_LEFT -> requireView().findViewById<View>(R.id.close_vote_button)
            else -> null
          }
          else -> null
        }
      }
      else -> with(captured as VoteContestantsFragment) {
        when (notInOriginalParent) {
          true -> when {
            (direction == View.FOCUS_DOWN || direction == View.FOCUS_RIGHT) -> focused
            direction == View.FOCUS_LEFT -> requireView().findViewById<View>(R.id.close_vote_button)
            else -> null
          }
          else -> null
        }
      }
    }
  }
}
