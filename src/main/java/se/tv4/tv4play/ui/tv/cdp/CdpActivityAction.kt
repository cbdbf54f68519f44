/*
 * Maps an integer code to one operation of CdpActivity, run when the object is invoked with no
 * arguments. Action 0 loads content from the launch parameters in the activity's intent. Actions 1
 * and 2 open the clips or similar-titles screen with the current asset id and a background color.
 * Action 3 shows an upsell dialog. Any other code toggles the favorite state, and the job stored
 * on the view model keeps two toggles from running at once.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import fi.welnevik.R
import kotlinx.coroutines.launch
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.tv.dialogs.UpsellDialogFragment

/**
 * Actions of [CdpActivity]; [action] selects which one runs.
 */
class CdpActivityAction(
    val activity: CdpActivity,
    val action: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            0 -> {
                val intent: Intent? = activity.intent
                if (intent != null) {
                    // If the intent, the "launch_params" extra or its programAssetId is missing,
                    // nothing is loaded and no error is raised.
                    intent.getParcelableExtra<CdpLauncher.LaunchParams>("launch_params")
                        ?.programAssetId
                        ?.let { assetId ->
                            activity.viewModel.loadContent(assetId)
                        }
                }
            }

            1 -> {
                // If the view model has no asset id yet, the click does nothing and no screen is
                // opened.
                val programAssetId = activity.viewModel.programAssetId
                if (programAssetId != null) {
                    val backgroundColor = activity.colorViewModel.colorEvent.value?.toAmbienceColor
                    val intent = Intent(activity, CdpClipsActivity::class.java)
                    intent.putExtra("PROGRAM_ASSET_ID", programAssetId)
                    // The color extra is added only when a color event exists. Without it,
                    // CdpClipsIntentExtras action 1 falls back to R.color.background.
                    if (backgroundColor != null) {
                        intent.putExtra("BACKGROUND_COLOR", backgroundColor)
                    }
                    activity.startActivity(intent)
                }
            }

            2 -> {
                val programAssetId = activity.viewModel.programAssetId
                if (programAssetId != null) {
                    val backgroundColor = activity.colorViewModel.colorEvent.value?.toAmbienceColor
                    val intent = Intent(activity, CdpSimilarTitlesActivity::class.java)
                    // Unlike action 1, this action always puts a color. When no ambience color
                    // exists, it resolves R.color.background here.
                    intent.putExtra(
                        "BACKGROUND_COLOR",
                        backgroundColor ?: ContextCompat.getColor(activity, R.color.background),
                    )
                    intent.putExtra("PROGRAM_ASSET_ID", programAssetId)
                    activity.startActivity(intent)
                }
            }

            // The dialog gets the key from upsellKey() and is shown under the tag
            // "UpsellDialogFragment".
            3 ->
                UpsellDialogFragment.newInstance(activity.viewModel.upsellKey())
                    .show(activity.supportFragmentManager, "UpsellDialogFragment")

            else -> {
                val model = activity.viewModel
                val currentJob = model.favoriteJob
                // A toggle that is still running is not started again.
                if (currentJob == null || !currentJob.isActive) {
                    // The job runs in viewModelScope, so it is cancelled when the view model is
                    // cleared. It is stored in favoriteJob before the completion handler is
                    // attached, so a later invoke sees it as active.
                    val job = model.viewModelScope.launch { model.toggleIsFavorite() }
                    model.favoriteJob = job
                    // The completion handler receives the job's failure, or null on normal
                    // completion. It passes that value to a StateObserver built with the model and
                    // the code 16.
                    job.invokeOnCompletion {
                        StateObserver(
                            model,
                            16,
                        ).invoke(it)
                    }
                }
            }
        }
    }
}
