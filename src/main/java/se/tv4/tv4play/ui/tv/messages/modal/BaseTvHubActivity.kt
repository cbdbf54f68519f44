/*
 * Shows remote messages as a full-screen modal. Each time the view model publishes its message
 * list, the first message replaces the activity content, and an empty list closes the activity.
 * Reloads on resume feed this same observer.
 */
package se.tv4.tv4play.ui.tv.messages.modal

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commitNow
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.common.util.AndroidUtils

/**
 * Base activity that reloads the remote config and the messages every time it resumes.
 */
open class BaseTvHubActivity : FragmentActivity() {
    internal val viewModel: BaseTvHubViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.messages.observe(this) { messages ->
            val modal = messages.firstOrNull()
            if (modal == null) {
                finish()
            } else {
                // Replaces rather than adds, so only one modal fragment sits in the content view.
                supportFragmentManager.commitNow {
                    replace(android.R.id.content, MessageModalFragment.createInstance(modal))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadRemoteConfigAndMessages(AndroidUtils.isPlayStoreInstalled(this))
    }
}
