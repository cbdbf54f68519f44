/*
 * Maps Android's View focus-search codes onto this enum, so focus events can carry a typed
 * direction.
 */
package se.tv4.tv4play.ui.tv.navigation

import android.view.View

enum class FocusSearchDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    FORWARD,
    BACKWARD;

    companion object {
        /**
         * Any code other than the six View.FOCUS_* constants throws IllegalArgumentException, and
         * the message names the code.
         */
        fun fromFocusSearchCode(code: Int): FocusSearchDirection {
            return when (code) {
                View.FOCUS_LEFT -> LEFT
                View.FOCUS_UP -> UP
                View.FOCUS_RIGHT -> RIGHT
                View.FOCUS_DOWN -> DOWN
                View.FOCUS_BACKWARD -> BACKWARD
                View.FOCUS_FORWARD -> FORWARD
                else -> throw IllegalArgumentException("Unknown focus search event: $code")
            }
        }
    }
}
