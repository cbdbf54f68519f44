/*
 * Opens the my_account destination as single top, so a repeated tap does not stack it again. Both
 * kinds behave identically.
 */
package se.tv4.tv4play.ui.mobile.main

import android.view.View
import androidx.navigation.NavOptions
import fi.welnevik.R

class MyAccountClickListener(val activity: BottomNavigationActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when(kind) {
            0 -> {
                val options = NavOptions.Builder().setLaunchSingleTop(true).build()
                activity.navController.navigate(R.id.my_account, null, options)
            }
            else -> {
                val options = NavOptions.Builder().setLaunchSingleTop(true).build()
                activity.navController.navigate(R.id.my_account, null, options)

            }
        }

    }
}
