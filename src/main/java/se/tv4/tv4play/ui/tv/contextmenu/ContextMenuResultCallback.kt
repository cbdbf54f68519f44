/*
 * Casts the input to the type its kind expects and, for most kinds, throws the value away and
 * returns Unit. Only two kinds yield a real result. Kind 3 reports whether an account event is a
 * logout, a forced logout or a successful authentication. Kind 18 returns a country's name. Kinds
 * 12, 15 and 17 fall through to the else branch, which expects a String. A value of the wrong
 * type, or null, makes the cast throw.
 */
package se.tv4.tv4play.ui.tv.contextmenu

import androidx.constraintlayout.widget.ConstraintSet

import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem
import se.tv4.tv4play.domain.model.content.misc.Country
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.services.account.AccountServiceEvent

// Shared callback whose behaviour is selected by kind
class ContextMenuResultCallback(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                // The cast is the whole body: it only checks the type, and the value is otherwise
                // ignored.
                value as Boolean
                Unit
            }
            1 -> {
                value as FallbackPageRowItem
                Unit
            }
            2 -> {
                value as FallbackPageRowItem
                Unit
            }
            3 -> {
                val event = value as AccountServiceEvent
                // Example: a LogoutEvent gives true, while any other AccountServiceEvent subtype
                // gives false.
                event is AccountServiceEvent.LogoutEvent ||
                    event is AccountServiceEvent.ForcedLogoutEvent ||
                    event is AccountServiceEvent.AuthenticateSuccessfulEvent
            }
            4 -> {
                value as PlayableAsset
                Unit
            }
            5 -> {
                value as ConstraintSet
                Unit
            }
            6 -> {
                value as Int
                Unit
            }
            7 -> {
                value as Int
                Unit
            }
            8 -> {
                value as Int
                Unit
            }
            9 -> {
                value as Int
                Unit
            }
            10 -> {
                value as Int
                Unit
            }
            11 -> {
                value as Int
                Unit
            }
            13 -> {
                value as Int
                Unit
            }
            14 -> {
                value as Int
                Unit
            }
            16 -> {
                value as Int
                Unit
            }
            18 -> {
                // Here the result is the name rather than Unit, so callers using kind 18 read the
                // return value.
                val country = value as Country
                country.name
            }
            else -> {
                // Reached by kinds 12, 15 and 17, by any kind above 18 and by any negative kind.
                value as String
                Unit
            }
        }
    }
}
