/*
 * Handles radio group checks in two ways chosen by kind. Kind 0 copies the checked id into the
 * account menu view model's state as selectedTabId. Any other kind treats the fragment as
 * TvSportsFragment: it maps its two radio ids to overlay tab focus and then marks focus as
 * pending.
 */
package se.tv4.tv4play.ui.mobile.myaccount

import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import se.tv4.tv4play.ui.tv.page.OverlayTab
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel
import se.tv4.tv4play.ui.tv.sports.TvSportsFragment

/**
 * Radio group listener for the account menu tabs (kind 0) and the TV sports tabs.
 */
class RadioCheckedListener(private val kind: Int, private val fragment: Fragment) :
    RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (kind) {
            // The cast throws if kind does not match the fragment's actual type.
            0 -> (fragment as MyAccountMenuFragment).run {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(selectedTabId = checkedId)
            }

            else -> (fragment as TvSportsFragment).run {
                if (checkedId == binding!!.radioTerminal.id) {
                    overlayTabsViewModel.focus(OverlayTab.DISCOVER)
                } else if (checkedId == binding!!.radioTableau.id) {
                    overlayTabsViewModel.focus(OverlayTab.TABLEAU)
                }
                // Set for every checked id, including ids that match neither button.
                focusPending = true
            }
        }
    }
}
