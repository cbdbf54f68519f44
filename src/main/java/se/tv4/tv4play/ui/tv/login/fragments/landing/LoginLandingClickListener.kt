/*
 * Turns a click on the login landing screen into a fragment result on the landing fragment. The
 * action code picks which choice is reported: logging in, or continuing without login.
 */
package se.tv4.tv4play.ui.tv.login.fragments.landing

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

class LoginLandingClickListener(
  val fragment: LoginLandingFragment,
  // 0 reports the login action, any other value reports continuing without login
  val action: Int
) : View.OnClickListener{
  override fun onClick(v: View?) {
    when(action){
      0 -> {
        // Both branches use the same request and bundle keys, so one result listener for that key
        // gets either choice. Only the enum value differs.
        fragment.setFragmentResult(
          "REQUEST_KEY_LOGIN_LANDING_FRAGMENT",
          bundleOf("BUNDLE_KEY_LOGIN_LANDING_ACTION" to LoginLandingFragment.Companion.LoginLandingFragmentAction.ACTION_LOGIN)
        )
      }
      else -> {
        fragment.setFragmentResult(
          "REQUEST_KEY_LOGIN_LANDING_FRAGMENT",
          bundleOf("BUNDLE_KEY_LOGIN_LANDING_ACTION" to LoginLandingFragment.Companion.LoginLandingFragmentAction.ACTION_CONTINUE_WITHOUT_LOGIN)
        )
      }
    }
  }
}
