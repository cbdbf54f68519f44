package se.tv4.tv4play.ui.tv.profile

/**
 * The buttons of the lobby's error dialogs, as ProfilesActivity shows them: 0/1 profile list
 * (retry, leave the lobby), 2/3 add profile, 4/5 edit profiles, 6 back from editing one profile,
 * 7/8 automatic selection. Each cancel goes back to the profile list unless said otherwise.
 */
class ProfileDialogAction(
    private val activity: ProfilesActivity,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        val viewModel = activity.profilesViewModel
        when (action) {
            0 -> viewModel.openProfileList()
            1 -> activity.finish()
            2 -> viewModel.openAddProfile()
            4 -> viewModel.openEditProfiles()
            6 -> viewModel.openEditProfiles()
            7 -> viewModel.openProfileListOrAutomaticSelect(true)
            else -> viewModel.openProfileList()
        }
    }
}
