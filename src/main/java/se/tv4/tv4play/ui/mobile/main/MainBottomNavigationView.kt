package se.tv4.tv4play.ui.mobile.main

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The phone's bottom bar. Its one menu holds the items of regular and of child profiles, seven in
 * all; [BottomNavigationDestinationListener] hides the ones that are not for the active profile, so
 * at most five show at once.
 */
class MainBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle
) : BottomNavigationView(context, attrs, defStyleAttr) {

    override fun getMaxItemCount(): Int = 7
}
