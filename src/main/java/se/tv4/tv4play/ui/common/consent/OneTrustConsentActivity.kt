/*
 * Hosts the consent screens on top of another activity and closes itself once a consent result
 * arrives. It works out the launch mode by checking saved state first, then the intent extra, and
 * throws if neither has one. It then passes itself and that mode to its activity-scoped view
 * model. Next it either shows the UI at once or starts the manager's setup, whose callback shows
 * it later. It observes the view model's result to finish, and on a finishing pause it clears the
 * view model's references and resets the manager.
 */
package se.tv4.tv4play.ui.common.consent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

// A transient activity shown when OTC needs to handle its UI (on top of our activity).
// Viewmodel is scoped to activity and the OTC UI is then handled by the viewmodel.
class OneTrustConsentActivity : FragmentActivity() {

    private val viewModel by viewModel<OneTrustConsentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(viewModel) {

            // Saved state is checked before the intent, so an instance rebuilt after process death
            // uses the mode it stored in onSaveInstanceState.
            val launchModeFromSaveState = savedInstanceState?.getString(KEY_OTC_LAUNCH_MODE_ID)
                ?.let { OneTrustConsentLaunchMode.fromId(it) }
            val launchModeFromIntent = intent?.getStringExtra(KEY_OTC_LAUNCH_MODE_ID)
                ?.let { OneTrustConsentLaunchMode.fromId(it) }

            val launchMode = launchModeFromSaveState
                ?: launchModeFromIntent
                ?: throw IllegalArgumentException("No launch mode provided")

            // Both must be set before showConsentUi or the setup callback runs, because
            // showConsentUi does nothing while either is null.
            hostActivity = this@OneTrustConsentActivity
            this.launchMode = launchMode

            // An already initialized manager sends no setup result, so the listener is registered
            // and the UI shown here directly.
            if (otcManager.isInitialized()) {
                otcManager.setEventListener(otcEventListener)
                showConsentUi()
            } else {
                otcManager.initialize(otcSetupCallback)
            }
        }

        viewModel.result.observe(this@OneTrustConsentActivity) { result ->
            finishOtcActivity(result)
        }
    }

    override fun onPause() {
        super.onPause()
        // This runs only when the activity is really finishing, not on a configuration change
        // where the view model outlives it. It drops the activity reference and the mode held by
        // the view model.
        if (isFinishing) {
            viewModel.hostActivity = null
            viewModel.launchMode = null
            viewModel.resetOneTrustManager()
        }
    }

    /**
     * For reinitialization after process death
     */
    override fun onSaveInstanceState(outState: Bundle) {
        viewModel.launchMode?.id?.let { outState.putString(KEY_OTC_LAUNCH_MODE_ID, it) }
        super.onSaveInstanceState(outState)
    }

    private fun finishOtcActivity(result: OneTrustConsentResult) {
        when (result) {
            // FINISHED and CANCELED both just close the activity.
            OneTrustConsentResult.FINISHED, OneTrustConsentResult.CANCELED -> finish()
        }
    }

    companion object {

        private const val KEY_OTC_LAUNCH_MODE_ID = "se.tv4.tv4play.KEY_OTC_LAUNCH_MODE_ID"

        fun createIntent(context: Context, launchMode: OneTrustConsentLaunchMode): Intent {
            return Intent(context, OneTrustConsentActivity::class.java).apply {
                // Reuses an instance already at the top of the task instead of stacking a second
                // one.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra(KEY_OTC_LAUNCH_MODE_ID, launchMode.id)
            }
        }
    }
}
