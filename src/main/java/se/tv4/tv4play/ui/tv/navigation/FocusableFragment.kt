/*
 * Gives callers one method for asking an implementing fragment to take focus.
 */
package se.tv4.tv4play.ui.tv.navigation

interface FocusableFragment {
    fun requestFocus()
}
