package se.tv4.tv4play.ui.mobile.navigation

import android.app.Activity
import java.lang.ref.WeakReference
import se.tv4.tv4play.api.storage.UserStore

class ActivityNavigator(
  private val activityWeakReference: WeakReference<Activity>,
  private val userStore: UserStore
) {
  /**
   * The activity is held weakly so the navigator never keeps it alive; once it has been collected
   * this throws instead of returning null.
   */
  fun getActivity(): Activity = activityWeakReference.get() ?: throw IllegalArgumentException("Navigator has dropped its activity, are you using a stale navigator?")
}
