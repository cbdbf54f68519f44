/*
 * When run, moves focus back to the tab line; every index value makes the same call.
 */
package se.tv4.tv4play.ui.tv.mylist

class MyListRefreshRunnable(private val fragment: MyListFragment, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            0 -> fragment.focusTabLine()
            1 -> fragment.focusTabLine()
            else -> fragment.focusTabLine()
        }
    }
}
