/*
 * Routes four kinds of sports tableau screen events into the fragment, choosing the action by the
 * index fixed at construction. Each instance is passed where a (Any) -> Unit is expected, and it
 * casts its argument to the type that its index expects. A selected date goes to the view model,
 * and a clicked event goes to CdpLauncher. A toggle change and a new request state both set the
 * fragment's scrollToStartPending flag. Both then rebuild the adapter from the latest successful
 * event list, using the filtered state for PANELS mode and the full state for LIST mode.
 */
package se.tv4.tv4play.ui.mobile.sports

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.sports.model.buildState
import se.tv4.tv4play.ui.common.sports.model.buildStateWithFilter
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import java.util.Date

class SportsTableauCallback(
    val sportsTableauFragment: SportsTableauFragment,
    /** Selects the action: 0 date selected, 1 event clicked, 2 toggle changed, otherwise request state. */
    val index: Int
) : (Any) -> Unit {

    /**
     * Each branch casts p1 without a check, so an argument of the wrong type for this index throws
     * ClassCastException.
     */
    override fun invoke(p1: Any) {
        when (index) {
            0 -> {
                val currentDate = (p1 as Date)
                sportsTableauFragment.sportsViewModel.fetchSportsTableauForDate(currentDate)
            }
            1 -> {
                val asset = (p1 as SportEvent)
                // While the fragment has no context, such as when it is detached, the click does
                // nothing.
                sportsTableauFragment.context?.let { ctx ->
                    CdpLauncher.launch(ctx, asset.id)
                }
            }
            2 -> {
                val toggleValue = (p1 as ToggleButtonState)
                // The selected button gets a solid white tint and the other gets a
                // half-transparent tint: PANELS highlights standardToggle, and LIST highlights
                // allToggle.
                when(toggleValue.mode) {
                    ToggleButtonState.Companion.Mode.PANELS -> {
                        sportsTableauFragment.binding?.let { b ->
                            b.standardToggle?.background?.setTint(sportsTableauFragment.resources.getColor(R.color.white))
                            b.allToggle?.background?.setTint(sportsTableauFragment.resources.getColor(R.color.white_alpha_50))
                        }
                    }
                    ToggleButtonState.Companion.Mode.LIST -> {
                        sportsTableauFragment.binding?.let { b ->
                            b.standardToggle?.background?.setTint(sportsTableauFragment.resources.getColor(R.color.white_alpha_50))
                            b.allToggle?.background?.setTint(sportsTableauFragment.resources.getColor(R.color.white))
                        }
                    }
                }
                // The flag is set even when no event list is available below, so the next list
                // submission scrolls to the start.
                sportsTableauFragment.scrollToStartPending = true
                when (toggleValue.mode) {
                    ToggleButtonState.Companion.Mode.PANELS -> {
                        val requestState = sportsTableauFragment.sportsViewModel.state.value
                        // The safe cast turns Loading or Failure into null, so the adapter keeps
                        // its current items until a Success state arrives.
                        val successState = requestState as? RequestState.Success<*>
                        val events = successState?.data as List<SportEvent>?
                        if (events != null) {
                            // PANELS mode submits the state built by buildStateWithFilter(false),
                            // and LIST mode submits buildState(), which matches the mapping in the
                            // request-state branch.
                            sportsTableauFragment.tableauAdapter.submitState(events.buildStateWithFilter(false))
                        }
                    }
                    ToggleButtonState.Companion.Mode.LIST -> {
                        val requestState = sportsTableauFragment.sportsViewModel.state.value
                        val successState = requestState as? RequestState.Success<*>
                        val events = successState?.data as List<SportEvent>?
                        if (events != null) {
                            sportsTableauFragment.tableauAdapter.submitState(events.buildState())
                        }
                    }
                }
            }
            else -> {
                // Any index other than 0, 1 or 2 treats p1 as a RequestState.
                when (val requestState = p1 as RequestState<*>) {
                    is RequestState.Failure -> {
                        // A failure only hides the spinner, and the items already shown stay in
                        // place.
                        sportsTableauFragment.binding?.loadingSpinner?.spinnerRoot?.setVisible(false)
                    }
                    is RequestState.Loading -> {
                        sportsTableauFragment.binding?.loadingSpinner?.spinnerRoot?.setVisible(true)
                    }
                    is RequestState.Success -> {
                        sportsTableauFragment.scrollToStartPending = true
                        sportsTableauFragment.binding?.loadingSpinner?.spinnerRoot?.setVisible(false)
                        val selectedToggle =
                            sportsTableauFragment.tableauListToggleViewModel.viewState.value
                        val selectedButton = (selectedToggle as ToggleButtonState?)?.mode
                        // The toggle mode maps to 1 for PANELS and 2 for LIST. For example, a null
                        // toggle view state gives -1, and then nothing is submitted.
                        val selectedIndex = when(selectedButton) {
                            ToggleButtonState.Companion.Mode.PANELS -> 1
                            ToggleButtonState.Companion.Mode.LIST -> 2
                            else -> -1
                        }
                        if(selectedIndex == 1) {
                            sportsTableauFragment.tableauAdapter.submitState((requestState.data as List<SportEvent>).buildStateWithFilter(false))
                        }
                        else if(selectedIndex == 2) {
                            sportsTableauFragment.tableauAdapter.submitState((requestState.data as List<SportEvent>).buildState())
                        }
                    }
                }
            }
        }
    }


}
