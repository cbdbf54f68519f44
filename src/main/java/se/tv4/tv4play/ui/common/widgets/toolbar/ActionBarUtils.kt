/*
 * Shows the action bar with an up arrow and a home button but no title.
 */
package se.tv4.tv4play.ui.common.widgets.toolbar

import androidx.appcompat.app.ActionBar

fun ActionBar.setupActionBar() {
    setDisplayHomeAsUpEnabled(true)
    setHomeButtonEnabled(true)
    show()
    setDisplayShowTitleEnabled(false)
}
