/*
 * Both kinds log the incoming event and then refresh viewModel.userState with whatever user
 * userStore currently holds.
 */
package se.tv4.tv4play.ui.tv.myaccount.account

import timber.log.Timber

class AccountEventHandler(
    private val viewModel: AccountInfoViewModel,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(event: Any) {
        // Kind 0 and every other kind differ only in the log message; the state update is
        // identical.
        when (kind) {
            0 -> {
                Timber.d("Account event error $event")

                viewModel.userState.update(
                    viewModel.userStore.getUser(),
                )
            }

            else -> {
                Timber.d("Account logout event $event")

                viewModel.userState.update(
                    viewModel.userStore.getUser(),
                )
            }
        }
    }
}
