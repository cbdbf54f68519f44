/*
 * Relaunches the app's launcher activity as a new task, then exits this process.
 */
package se.tv4.tv4play.ui.tv.fallback

import android.content.Intent

class RestartAppAction(val activity: TvFallbackActivity) : () -> Unit {

	override fun invoke() {
		with(activity) {
			val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
			// Throws if the package has no launch intent.
			val intent = Intent.makeRestartActivityTask(launchIntent!!.component)
			intent.setPackage(this.packageName)
			this.startActivity(intent)
			Runtime.getRuntime().exit(0)
		}
	}

}
