/*
 * Runs one player action chosen by button, on the fragment's activity or its view model.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.domain.gdpr.getTcString

class FullScreenPlayerActions(
    private val fragment: FullScreenPlayerFragment,
    private val button: Int,
) : () -> Any? {
    /**
     * Only button 0 yields a value, the consent string from getTcString, and every other case
     * returns Unit. Button 5 refetches the video asset with false, 2 navigates up, and 3 and 4 go
     * through the back dispatcher. 1, 6, 7, 8 and any other value finish the activity. Activity
     * calls do nothing when the fragment has no activity.
     */
    override fun invoke(): Any? {
        when (button) {
            0 -> return getTcString(fragment.requireContext())
            1 -> fragment.activity?.finish()
            2 -> fragment.activity?.onNavigateUp()
            3 -> fragment.activity?.onBackPressedDispatcher?.onBackPressed()
            4 -> fragment.activity?.onBackPressedDispatcher?.onBackPressed()
            5 -> fragment.playerViewModel.fetchVideoAsset(false)
            6 -> fragment.activity?.finish()
            7 -> fragment.activity?.finish()
            8 -> fragment.activity?.finish()
            else -> fragment.activity?.finish()
        }
        return Unit
    }
}
