package se.tv4.tv4play.ui.tv.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentResultListener
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingFragment
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingFragment.Companion.LoginLandingFragmentAction
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment.Companion.LoginOptionEvent
import timber.log.Timber

/**
 * TV login: the welcome screen first (log in or continue without), then the login options with the
 * activation code and QR code. The activity finishes once the user is logged in or declines.
 */
class HubLoginActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_login)

        // The landing fragment reports its choice and the options fragment a finished login; other
        // results are ignored.
        val resultListener = FragmentResultListener { requestKey, result ->
            when (requestKey) {
                "REQUEST_KEY_LOGIN_LANDING_FRAGMENT" ->
                    when (result.get("BUNDLE_KEY_LOGIN_LANDING_ACTION") as LoginLandingFragmentAction) {
                        LoginLandingFragmentAction.ACTION_LOGIN -> startLogin()
                        LoginLandingFragmentAction.ACTION_CONTINUE_WITHOUT_LOGIN -> finishLogin(false)
                    }

                "REQUEST_KEY_LOGIN_SUCCESS_RESULT" -> {
                    val event = result.get("BUNDLE_KEY_LOGIN_RESULT") as LoginOptionEvent
                    if (event is LoginOptionEvent.Success) {
                        Timber.d("Login was successful for user: ${event.userName}")
                        finishLogin(true)
                    }
                }
            }
        }
        supportFragmentManager.setFragmentResultListener("REQUEST_KEY_LOGIN_LANDING_FRAGMENT", this, resultListener)
        supportFragmentManager.setFragmentResultListener("REQUEST_KEY_LOGIN_SUCCESS_RESULT", this, resultListener)

        if (savedInstanceState == null) {
            if (intent.getBooleanExtra(EXTRA_START_LOGIN, false)) {
                startLogin()
            } else {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.hub_login_container, LoginLandingFragment(), LoginLandingFragment::class.java.simpleName)
                    .commit()
            }
        }
    }

    /** Shows the login options full screen; back returns to the welcome screen. */
    fun startLogin() {
        val fragment = LoginOptionsFragment()
        fragment.arguments = bundleOf("IS_FULLSCREEN_MODE" to true)
        supportFragmentManager.beginTransaction()
            .replace(R.id.hub_login_container, fragment, LoginOptionsFragment::class.java.simpleName)
            .apply { if (supportFragmentManager.fragments.isNotEmpty()) addToBackStack(null) }
            .commit()
    }

    fun finishLogin(loggedIn: Boolean) {
        setResult(if (loggedIn) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val EXTRA_START_LOGIN = "se.tv4.tv4play.EXTRA_START_LOGIN"

        /** Starts at the welcome screen. */
        fun createIntent(context: Context): Intent = Intent(context, HubLoginActivity::class.java)

        /** Starts directly at the login options. */
        fun createLoginIntent(context: Context): Intent =
            createIntent(context).putExtra(EXTRA_START_LOGIN, true)

        /** Asks a logged-out user to log in again; the caller shows it. */
        fun createLoginDialog(context: Context, onLogin: () -> Any?, onCancel: () -> Any?): AlertDialog =
            AlertDialog.Builder(context)
                .setMessage(R.string.auth__force_log_in_again)
                .setPositiveButton(R.string.login_login) { _, _ -> onLogin() }
                .setNegativeButton(R.string.general__cancel) { _, _ -> onCancel() }
                .setOnCancelListener { onCancel() }
                .create()
    }
}
