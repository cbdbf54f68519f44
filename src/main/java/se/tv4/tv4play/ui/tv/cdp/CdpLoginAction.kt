/*
 * Marks that playback should resume after login, stores the chosen autoPlay flag, then opens the
 * login screen from the CDP activity.
 */
package se.tv4.tv4play.ui.tv.cdp

import se.tv4.tv4play.ui.tv.login.HubLoginActivity

class CdpLoginAction(private val activity: CdpActivity, private val autoPlay: Boolean) : () -> Unit {
    override fun invoke() {
        activity.resumeAfterLogin = true
        activity.autoPlay = autoPlay
        activity.startActivity(HubLoginActivity.createIntent(activity))
    }
}
