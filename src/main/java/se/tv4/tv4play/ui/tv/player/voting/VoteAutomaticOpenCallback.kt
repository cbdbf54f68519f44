/*
 * Closes the voting sidebar through the fragment's poll view model, and both action values do the
 * same.
 */
package se.tv4.tv4play.ui.tv.player.voting

class VoteAutomaticOpenCallback(
    private val fragment: VoteAutomaticOpenConfirmFragment,
    private val action: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (action) {
            0 -> {
                fragment.playerPollViewModel.closeVotingSidebar()
            }
            else -> {
                fragment.playerPollViewModel.closeVotingSidebar()
            }
        }
    }
}
