/*
 * Marks the selected tab with an icon and removes it when the tab loses selection, using a
 * listener that every instance adds when it is constructed.
 */
package fi.welnevik.fragments.myaccount

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import fi.welnevik.R

class SubTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {

    init {
        addOnTabSelectedListener(TabIconListener())
    }

    class TabIconListener internal constructor() : OnTabSelectedListener {

        override fun onTabSelected(tab: Tab) {
            tab.setIcon(R.drawable.ic_selected_tab_sub)
        }

        override fun onTabUnselected(tab: Tab) {
            tab.icon = null
        }

        /**
         * Reselecting does nothing, so the selected tab keeps its icon.
         */
        override fun onTabReselected(tab: Tab) {
        }
    }
}
