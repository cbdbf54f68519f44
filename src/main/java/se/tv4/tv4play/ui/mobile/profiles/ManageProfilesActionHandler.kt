/*
 * Runs a screen action chosen by integer code: RETRY_GET_PROFILES asks the activity's view model
 * to fetch profile settings again, and any other code finishes the activity.
 */
package se.tv4.tv4play.ui.mobile.profiles

class ManageProfilesActionHandler(
    private val activity: ManageProfilesActivity,
    private val action: Int
) : () -> Unit {
    companion object {
        const val RETRY_GET_PROFILES = 0
    }

    override fun invoke() {
        when (action) {
            RETRY_GET_PROFILES -> {
                activity.viewModel.fetchProfileSettingsIfNotFetched()
            }

            // Any other action closes the screen
            else -> {
                activity.finish()
            }
        }
    }
}
