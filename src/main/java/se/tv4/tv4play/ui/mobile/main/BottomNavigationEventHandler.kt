/*
 * Acts as one callback whose behaviour is fixed by the kind given at construction: kind 0 clears
 * the view model's active profile job, and any other kind forwards account events.
 */
package se.tv4.tv4play.ui.mobile.main

import se.tv4.tv4play.services.account.AccountServiceEvent

class BottomNavigationEventHandler(private val viewModel: BottomNavigationViewModel, private val kind: Int) :
        (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                viewModel.run {
                    activeProfileJob = null
                }
                return
            }

            else -> {
                // A null event is dropped without posting anything.
                val accountServiceEvent = p1 as AccountServiceEvent?
                if (accountServiceEvent != null) {
                    viewModel.run {
                        authEventSource.postValue(accountServiceEvent)
                    }
                }
                return
            }
        }
    }
}
