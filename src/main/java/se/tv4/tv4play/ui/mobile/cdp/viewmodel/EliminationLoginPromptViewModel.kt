/*
 * Holds the poll service and exposes it publicly, with no other state.
 */
package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import androidx.lifecycle.ViewModel
import se.tv4.tv4play.services.poll.PollService

class EliminationLoginPromptViewModel(
    val pollService: PollService
) : ViewModel()
