/*
 * Routes one Function0 class to several UI callbacks: actionId picks a branch that casts target to
 * the matching fragment or view holder and acts on it. Ids 0 to 5 refresh state or reopen profile
 * selection and return Unit.
 */
package se.tv4.tv4play.ui.tv.login.fragments.activation

import fi.welnevik.R
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.tv.mylist.MyListFragment
import se.tv4.tv4play.ui.tv.mylist.MyListGridAdapter
import se.tv4.tv4play.ui.tv.profile.add.ProfileAddFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditFragment
import se.tv4.tv4play.ui.tv.profile.select.ProfileSelectFragment
import se.tv4.tv4play.ui.tv.sports.adapters.TvSportsTableauAdapter

// Shared callback; actionId selects which target type and action run.
class ActivationFragmentAction(
    private val target: Any,
    private val actionId: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        when (actionId) {
            // Publishing Loading before initActivation lets observers show a loading state while
            // activation restarts; ids 0 and 1 differ only in the fragment type.
            0 -> (target as ActivationCodeFragment).run {
                viewModel.activationState.value = RequestState.Loading()
                viewModel.initActivation()
            }
            1 -> (target as ActivationQrCodeFragment).run {
                viewModel.activationState.value = RequestState.Loading()
                viewModel.initActivation()
            }
            2 -> (target as MyListFragment).run {
                // binding!! throws if the view is gone; the PROGRAM tab refreshes favorites, while
                // the CLIP tab loads them.
                val adapter = binding!!.myListGridView.adapter as MyListGridAdapter
                when (adapter.selectedTab) {
                    MyListGridAdapter.Companion.MyListTab.PROGRAM -> favoritesViewModel.refreshFavorites()
                    MyListGridAdapter.Companion.MyListTab.CLIP -> favoritesViewModel.loadFavorites()
                }
            }
            3 -> (target as ProfileAddFragment).profilesViewModel.openProfileListOrAutomaticSelect(false)
            4 -> (target as ProfileEditFragment).profilesViewModel.openProfileListOrAutomaticSelect(false)
            5 -> {
                (target as ProfileSelectFragment).viewModel.openProfileListOrAutomaticSelect(false)
            }
            else -> {
                // Any id outside 0 to 5 lands here, so target must be this view holder or the cast
                // throws; the pixel size is the only non-Unit result.
                val viewHolder = (target as TvSportsTableauAdapter.ExpandButtonViewHolder)
                return viewHolder.binding.button.context.resources.getDimensionPixelSize(
                    R.dimen.sports_tableau_tv_button_icon_size
                )
            }
        }
        return Unit
    }
}
