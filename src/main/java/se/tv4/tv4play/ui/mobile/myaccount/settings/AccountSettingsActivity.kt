package se.tv4.tv4play.ui.mobile.myaccount.settings

import org.koin.android.ext.android.inject
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.ui.mobile.BaseActivity

/** The account settings screen opened from the settings menu; its help and account links open the web pages of [urlConfig]. */
class AccountSettingsActivity : BaseActivity() {

    val urlConfig: Lazy<UrlConfig> = inject()
}
