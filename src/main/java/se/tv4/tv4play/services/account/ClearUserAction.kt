/*
 * Clears the current user; it is the counterpart of SetUserAction.
 */
package se.tv4.tv4play.services.account

interface ClearUserAction {
    fun clear()
}
