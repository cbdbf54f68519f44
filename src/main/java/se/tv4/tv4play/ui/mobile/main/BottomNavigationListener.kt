/*
 * Reacts to bottom navigation taps by navigating the activity's NavController to the matching
 * destination, and also serves as the completion listener that records the app rating dialog as
 * shown. Navigation is skipped when the tapped tab is already selected, unless that tab is
 * discover and the current destination is not its entry page.
 */
package se.tv4.tv4play.ui.mobile.main

import android.view.MenuItem
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.welnevik.R
import se.tv4.tv4play.api.storage.AppRatingStore

class BottomNavigationListener(val activity: BottomNavigationActivity) : BottomNavigationView.OnNavigationItemSelectedListener, OnCompleteListener<Void> {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val navController = activity.navController
        // True when the current destination is anything but discover_entry, despite the name.
        val discoverEntryGraph = navController.currentDestination?.id != R.id.discover_entry
        // Example: on a page below discover, re-tapping discover gives true, true and false for
        // these three values, so it navigates back to discover_entry.
        val currentGraphIsDiscover = activity.binding.bottomNavView.selectedItemId == R.id.discover_entry
        val differentItemSelected = activity.binding.bottomNavView.selectedItemId != item.itemId
        // Navigate when another tab is picked, or when the discover tab is re-selected away from its entry page
        if (discoverEntryGraph && currentGraphIsDiscover || differentItemSelected) {
            // Single top stops a second copy of a destination that is already on top of the back
            // stack.
            val navOptions = NavOptions.Builder().setLaunchSingleTop(true).build()
            when(item.itemId) {
                R.id.start -> {
                    navController.navigate(R.id.start, null, navOptions)
                }
                R.id.news -> {
                    activity.uiColorViewModel.resetToInitialColor()
                    navController.navigate(R.id.news, null, navOptions)
                }
                R.id.channels_page -> {
                    activity.uiColorViewModel.resetToInitialColor()
                    navController.navigate(R.id.channels_page, null, navOptions)
                }
                R.id.sports_page -> {
                    activity.uiColorViewModel.resetToInitialColor()
                    navController.navigate(R.id.sports_page, null, navOptions)
                }
                R.id.child_categories -> {
                    // The direction is used only for its arguments, which are empty for an
                    // action-only direction. This branch alone leaves the UI colour as it is.
                    val navDirection = ActionOnlyNavDirections(R.id.action_to_discover_pages)
                    navController.navigate(R.id.discover_pages, navDirection.arguments, navOptions)
                }
                R.id.child_search -> {
                    activity.uiColorViewModel.resetToInitialColor()
                    navController.navigate(R.id.search, null, navOptions)
                }
                R.id.discover_entry -> {
                    activity.uiColorViewModel.resetToInitialColor()
                    navController.navigate(R.id.discover_entry, null, navOptions)
                }
            }
        }
        // Returning true keeps the tapped item shown as selected, even when no navigation
        // happened.
        return true
    }

    /**
     * Runs whether the review task succeeded or failed.
     */
    override fun onComplete(task: Task<Void>) {
        (activity.appRatingStore as AppRatingStore).markAppRatingDialogShown()
    }
}
