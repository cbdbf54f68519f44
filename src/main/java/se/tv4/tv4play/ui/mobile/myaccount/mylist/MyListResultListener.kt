/*
 * Reloads the fragment's selected tab whenever a fragment result arrives, whatever the request
 * key, bundle or type value.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

class MyListResultListener(
    val fragment: MyListFragment,
    val type: Int
) :
    FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) = when (type) {
        0 -> fragment.reloadSelectedTab()
        else -> fragment.reloadSelectedTab()
    }
}
