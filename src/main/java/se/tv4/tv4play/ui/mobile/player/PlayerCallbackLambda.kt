/*
 * One-argument callback used for three player actions, chosen by selector: applying an age rule to
 * a ParentalRatingView, loading more episodes, and opening profile management after a login.
 * target holds the object each branch acts on and p1 the value passed in, and a wrong type for
 * either throws ClassCastException. Every branch returns Unit.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.common.widgets.parentalrating.ParentalRatingView
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesActivity

class PlayerCallbackLambda(val target: Any, val selector: Int) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        when (selector) {
            0 -> {
                val parentalRating = target as ParentalRating
                val parentalRatingView = p1 as ParentalRatingView
                parentalRatingView.applyAgeRule(parentalRating)
                return Unit
            }
            1 -> {
                val viewModel = target as PlayerEpisodesViewModel
                // The string argument is only type-checked, because loadMoreEpisodes takes no
                // argument.
                p1 as String
                viewModel.loadMoreEpisodes()
                return Unit
            }
            else -> {
                val playerActivity = target as PlayerActivity
                val mobileLoginState = p1 as AccountWebHostViewModel.MobileLoginState
                // Only the SUCCESS state launches ManageProfilesActivity through resultLauncher,
                // and any other login state is ignored.
                if (mobileLoginState === AccountWebHostViewModel.MobileLoginState.SUCCESS) playerActivity.resultLauncher.launch(
                    ManageProfilesActivity.createIntent(
                        playerActivity, null
                    ), null
                )
                return Unit
            }
        }
    }
}
