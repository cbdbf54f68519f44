package se.tv4.tv4play.ui.mobile.myaccount.login

import android.app.Application
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.lifecycle.AndroidViewModel
import se.tv4.tv4play.ui.mobile.login.AccountWebHostActivity
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel
import timber.log.Timber

/**
 * Opens the account site for the logged-out account tab: at login, or at registration. The account
 * screens pick up a login through the user state, so the result of the site is only logged.
 */
class NotLoggedInViewModel(application: Application) : AndroidViewModel(application) {

    fun onLoginClicked() {
        open(AccountWebHostViewModel.AccountSiteEntryPoint.LOGIN)
    }

    fun onRegisterClicked() {
        open(AccountWebHostViewModel.AccountSiteEntryPoint.REGISTER)
    }

    fun onActivityResult(result: ActivityResult) {
        Timber.d("Account site closed with result ${result.resultCode}")
    }

    private fun open(entryPoint: AccountWebHostViewModel.AccountSiteEntryPoint) {
        val context = getApplication<Application>()
        // Started from the application context, so it needs a task of its own.
        context.startActivity(
            Intent(context, AccountWebHostActivity::class.java)
                .putExtra("se.tv4.tv4play.EXTRA_WEBSITE_ENTRYPOINT", entryPoint.value)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
