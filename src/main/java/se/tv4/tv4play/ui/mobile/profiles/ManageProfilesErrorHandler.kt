/*
 * Error callback that ignores the error and uses its kind code to clear one job field on the view
 * model: child profiles, avatar URLs, or profile settings for any other code.
 */
package se.tv4.tv4play.ui.mobile.profiles

class ManageProfilesErrorHandler(
    private val viewModel: ManageProfilesViewModel,
    private val kind: Int
) : (Throwable) -> Unit {
    companion object {
        const val PROFILES = 0
        const val AVATARS = 1
    }

    override fun invoke(error: Throwable) {
        when (kind) {
            PROFILES -> viewModel.childProfilesJob = null
            AVATARS -> viewModel.avatarUrlsJob = null
            else -> {
                viewModel.profileSettingsJob = null
            }
        }
    }
}
