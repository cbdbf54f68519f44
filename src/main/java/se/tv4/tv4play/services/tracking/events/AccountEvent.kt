/*
 * Account events for logout, login outcome and password reset, each returning a fixed event name
 * and a Bundle built with putTruncatedString under snake_case keys. Login events default their
 * page to the login path and also record which LoginMethod was used.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class AccountEvent : AnyEvent {
    companion object

    data class LogoutAllEvent(val pageName: String) : AccountEvent() {
        override fun eventName(): String {
            return "logout"
        }

        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("page_name", pageName)
            }
        }
    }

    /**
     * Reports the same "logout" name as LogoutAllEvent and builds an identical bundle, so the two
     * cannot be told apart from their output alone.
     */
    data class LogoutEvent(val pageName: String) : AccountEvent() {
        override fun eventName(): String {
            return "logout"
        }

        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("page_name", pageName)
            }
        }
    }

    data class LoginSuccessEvent(
        val pageName: String = "/account/login",
        val method: LoginMethod,
    ) : AccountEvent() {
        override fun eventName(): String {
            return "login_success"
        }

        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("page_name", pageName)
                putTruncatedString("login_method", method.methodName)
            }
        }
    }

    /**
     * The optional message is handed to putTruncatedString under login_message in the same way as
     * the other fields.
     */
    data class LoginFailureEvent(
        val pageName: String = "/account/login",
        val method: LoginMethod,
        val message: String?,
    ) : AccountEvent() {
        override fun eventName(): String {
            return "login_fail"
        }

        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("page_name", pageName)
                putTruncatedString("login_method", method.methodName)
                putTruncatedString("login_message", message)
            }
        }
    }

    data class PasswordResetEvent(val pageName: String? = null) : AccountEvent() {
        /**
         * Unlike the other account events, this one has no event name; its bundle still carries
         * the page name, which may be null.
         */
        override fun eventName(): String? = null

        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("page_name", pageName)
            }
        }
    }

    /**
     * The methodName string, not the enum constant's name, is what the login events put in the
     * bundle under login_method.
     */
    enum class LoginMethod(val methodName: String) {
        QR("qr"),
        ACTIVATION_CODE("activation_code"),
        EMAIL("email"),
    }
}
