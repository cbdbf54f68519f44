/*
 * Builds the account settings screen. It sets up the toolbar with its logo and title, hands clicks
 * on the help and account rows to the shared click listeners, each with its own action code, and
 * fills in the package row once the view model's suspending fetch returns.
 */
package se.tv4.tv4play.ui.mobile.myaccount.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.listeners.ClickDispatcher
import app.ui.listeners.ActionClickListener
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.toolbar.setupActionBar
import se.tv4.tv4play.ui.common.widgets.view.setupToolbarLogo
import se.tv4.tv4play.ui.mobile.BaseActivity
import se.tv4.tv4playtab.databinding.LayoutToolbarBinding

/** The account settings screen opened from the settings menu; its help and account links open the web pages of [urlConfig]. */
class AccountSettingsActivity : BaseActivity() {

    /**
     * Resolved from Koin lazily, on first access.
     */
    val urlConfig: Lazy<UrlConfig> = inject()
    private val viewModel: AccountSettingsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)
        // Binds the included toolbar layout, so the toolbar views can be reached as properties
        // inside the block.
        LayoutToolbarBinding.bind(findViewById(R.id.layout_toolbar)).run {
            setSupportActionBar(toolbar)
            supportActionBar?.setupActionBar()
            setupToolbarLogo(toolbarLogo)
            toolbarTitle.setTextOrHide(getString(R.string.settings__account_title))
        }
        findViewById<TextView>(R.id.layout_help).setOnClickListener(ActionClickListener(this, 22))
        findViewById<LinearLayout>(R.id.layout_account).let { it.setOnClickListener(ClickDispatcher(17, it, this)) }
        // lifecycleScope cancels the fetch if the activity is destroyed first. A missing package,
        // or one without a name, passes null to setTextOrHide.
        lifecycleScope.launch {
            findViewById<TextView>(R.id.account_package).setTextOrHide(viewModel.fetchUserPackage()?.name)
        }
    }
}
