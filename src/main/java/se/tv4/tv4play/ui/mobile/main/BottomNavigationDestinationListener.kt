/*
 * Runs on every navigation destination change and rebuilds the activity's chrome for the new
 * destination: the title, the toolbar content, the up button, which bottom navigation items are
 * visible, and the system UI flags. It writes the destination id into activity.pendingTab. The
 * up-button switch reads that value right after, and BottomNavigationHandler checks it when
 * toolbar state arrives. Menu item visibility is recomputed from the user's child-profile flag on
 * each change.
 */
package se.tv4.tv4play.ui.mobile.main

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import fi.welnevik.R
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.util.isLandscape

class BottomNavigationDestinationListener(
    val activity: BottomNavigationActivity
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        var screenTitle = controller.currentDestination?.label
        // For a child profile the categories screen gets no title, so the title becomes empty and
        // the logo branch below applies.
        if (activity.toolbarViewModel.userStore.getUser().isActiveProfileChild &&
            screenTitle == activity.getString(R.string.main_menu__categories)
        ) {
            screenTitle = null
        }
        activity.title = screenTitle ?: ""
        activity.pendingTab = destination.id

        // Home, sports and channels count as visible only in portrait or on a tablet. On a
        // landscape phone they fall through to the title-based branches: for example, sports_page
        // with label "Sport" then shows a plain "Sport" title.
        val isHomeFragmentVisible = destination.id == R.id.discover_entry &&
            (!activity.isLandscape() || activity.isTablet())

        val isSportsFragmentVisible = destination.id == R.id.sports_page &&
            (!activity.isLandscape() || activity.isTablet())

        val isChannelsFragmentVisible = destination.id == R.id.channels_page &&
            (!activity.isLandscape() || activity.isTablet())

        // Branches are checked in order, so the empty-title logo case is reached only when none of
        // the three destinations matched.
        when {
            isHomeFragmentVisible -> with(activity.binding.toolbarLayout) {
                toolbarLogo.hide()
                toolbarTitle.hide()
                toolbarRadioGroup.hide()
            }

            isSportsFragmentVisible -> activity.setToolbarRadioTexts(
                left = activity.getString(R.string.main_menu__sport),
                right = activity.getString(R.string.menu_item__tableau)
            )

            isChannelsFragmentVisible -> activity.setToolbarRadioTexts(
                left = activity.getString(R.string.main_menu__channels),
                right = activity.getString(R.string.menu_item__tableau)
            )

            activity.title.isEmpty() -> {
                with(activity.binding.toolbarLayout) {
                    toolbarLogo.show()
                    toolbarRadioGroup.hide()
                    toolbarTitle.hide()
                }
            }

            else -> activity.setToolbarTitle(activity.title.toString())
        }
        // Only the content, clips and account destinations show the up arrow; every other
        // destination hides it.
        when (activity.pendingTab) {
            R.id.content_page,
            R.id.clips,
            R.id.my_account -> activity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
            }

            else -> activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

        // Child profiles see child categories and child search while news, channels, sports and
        // discover are hidden, and other users get the reverse.
        activity.binding.bottomNavView.menu.findItem(R.id.child_categories).isVisible =
            activity.bottomNavigationViewModel.userStore.getUser().isActiveProfileChild
        activity.binding.bottomNavView.menu.findItem(R.id.child_search).isVisible =
            activity.bottomNavigationViewModel.userStore.getUser().isActiveProfileChild
        activity.binding.bottomNavView.menu.findItem(R.id.news).isVisible =
            !activity.bottomNavigationViewModel.userStore.getUser().isActiveProfileChild
        activity.binding.bottomNavView.menu.findItem(R.id.channels_page).isVisible =
            !activity.bottomNavigationViewModel.userStore.getUser().isActiveProfileChild
        activity.binding.bottomNavView.menu.findItem(R.id.sports_page).isVisible =
            !activity.bottomNavigationViewModel.userStore.getUser().isActiveProfileChild
        activity.binding.bottomNavView.menu.findItem(R.id.discover_entry).isVisible =
            !activity.bottomNavigationViewModel.userStore.getUser().isActiveProfileChild

        // Both bars are shown again on each change, undoing any hiding done while on a previous
        // destination.
        activity.binding.bottomNavView.show()
        activity.binding.toolbarLayout.appBarLayout.show()

        // Resets the window's system UI flags to the value stored on the activity, so flags
        // changed on a previous destination do not carry over.
        activity.window.decorView.systemUiVisibility = activity.originalSystemUiVisibility
    }
}
