/*
 * Hosts the account web fragment for login or registration in a single-fragment layout and reports
 * back to whoever launched it. The entry point comes from an intent extra and falls back to login
 * when it is missing or matches no value; login also forwards an optional email extra. The
 * activity finishes with RESULT_OK once the view model reports a successful login, or passes on
 * the code and data URI of any result delivered to resultLauncher.
 */
package se.tv4.tv4play.ui.mobile.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.commit
import org.koin.androidx.viewmodel.ext.android.viewModel
import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.BaseActivity

class AccountWebHostActivity : BaseActivity() {

    companion object {

        /**
         * This intent always selects login; the register path is taken only when a caller sets the
         * extra to REGISTER's value.
         */
        fun createIntent(context: Context) =
            Intent(context, AccountWebHostActivity::class.java).apply {
                putExtra(
                    "se.tv4.tv4play.EXTRA_WEBSITE_ENTRYPOINT",
                    AccountWebHostViewModel.AccountSiteEntryPoint.LOGIN.value
                )
            }

        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }

    private val viewModel by viewModel<AccountWebHostViewModel>()

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment)

        val site = AccountWebHostViewModel.AccountSiteEntryPoint.values().find {
            it.value == intent?.extras?.getString("se.tv4.tv4play.EXTRA_WEBSITE_ENTRYPOINT")
        } ?: AccountWebHostViewModel.AccountSiteEntryPoint.LOGIN

        val fragment = when (site) {
            AccountWebHostViewModel.AccountSiteEntryPoint.LOGIN -> {
                val email = intent?.extras?.getString("se.tv4.tv4play.EXTRA_EMAIL")
                AccountWebHostFragment.newInstance(email)
            }
            AccountWebHostViewModel.AccountSiteEntryPoint.REGISTER -> AccountWebHostFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        "se.tv4.tv4play.EXTRA_WEBSITE_ENTRYPOINT",
                        AccountWebHostViewModel.AccountSiteEntryPoint.REGISTER.value
                    )
                }
            }
        }

        // Only the first creation adds the fragment, because after recreation the fragment manager
        // restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.commit {
            add(R.id.fragment_container, fragment)
        }

        viewModel.loginSuccess.observe(this) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Only the returned URI is copied into a new intent, so any other extras in the child's result
     * are dropped.
     */
    private fun onResult(currentResult: ActivityResult) {
        val intent = Intent()
        intent.data = currentResult.data?.data
        setResult(currentResult.resultCode, intent)
        finish()
    }
}
