/*
 * Shows the splash logo and background, then carries out each step the view model emits:
 * installing the security provider, prompting for terms acceptance, or opening the app. The
 * activity keeps no flow state of its own. Each outcome, whether the provider install callback or
 * the terms screen returning, goes back to the view model, which then emits the next action. WAIT
 * does nothing, so the splash stays visible until another action arrives.
 */
package se.tv4.tv4play.ui.common.startup

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.security.ProviderInstaller
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.ui.common.startup.SplashViewModel.SplashUiState.NextUiAction
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.mobile.navigation.ActivityNavigator
import se.tv4.tv4playtab.databinding.ActivitySplashScreenBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashScreenBinding

    private val viewModel: SplashViewModel by viewModel()

    /**
     * Koin receives this activity as a parameter when it builds the navigator.
     */
    private val navigator: ActivityNavigator by inject {
        parametersOf(this)
    }

    private val urlConfig: UrlConfig by inject()

    /**
     * Registered as a property so it exists before the activity is started, which AndroidX
     * requires. The view model reads the answer from OneTrust, not from the returned result.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.onAcceptTermsResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ImageRender.loadResourceImage(this, binding.splashLogo, R.drawable.splash_logo)
        ImageRender.loadResourceImage(this, binding.splashBackground, R.drawable.splash_screen_bg)

        // With the activity as lifecycle owner, actions arrive only while it is started, and a
        // recreated activity gets the current action again.
        viewModel.nextUiAction.observe(this) { uiAction ->
            when (uiAction) {
                NextUiAction.UPDATE_SECURITY_PROVIDER -> launchUpgradeSecurityProvider()
                NextUiAction.PROMPT_ACCEPT_TERMS -> promptAcceptTerms()
                NextUiAction.OPEN_APP -> openApp()
                NextUiAction.WAIT -> Unit
            }
        }
    }

    private fun promptAcceptTerms() {
        // The terms screen's intent is built from the injected URL config, and its return is
        // handled by the launcher callback above.
        activityResultLauncher.launch(navigator.acceptTermsIntent(this, urlConfig))
    }

    private fun openApp() {
        navigator.openApp(this)
    }

    // The view model records the outcome and then continues with loading the remote config.
    private fun launchUpgradeSecurityProvider() {
        // The install runs asynchronously, so the splash stays in its current state until one of
        // the listener methods reports back.
        ProviderInstaller.installIfNeededAsync(this, object : ProviderInstaller.ProviderInstallListener {
            override fun onProviderInstalled() {
                viewModel.onSecurityProviderInstalled()
            }

            override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
                viewModel.onSecurityProviderInstallFailed()
            }
        })
    }

    internal companion object {
        const val DEFAULT_CODE = 0
    }
}
