package se.tv4.tv4play.ui.mobile.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import fi.welnevik.R
import java.lang.ref.WeakReference
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.ui.common.consent.OneTrustConsentActivity
import se.tv4.tv4play.ui.common.consent.OneTrustConsentLaunchMode
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.util.device.isTvDevice
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.mobile.player.RecommendedTitlesActivity
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity

class ActivityNavigator(
  private val activityWeakReference: WeakReference<Activity>,
  private val userStore: UserStore
) {
  /**
   * The activity is held weakly so the navigator never keeps it alive; once it has been collected
   * this throws instead of returning null.
   */
  val activity: Activity
    get() = activityWeakReference.get() ?: throw IllegalArgumentException("Navigator has dropped its activity, are you using a stale navigator?")

  /**
   * Leaves the splash for the app's main screen: the TV hub on a TV, the bottom navigation shell
   * on a phone or tablet. A deep link the splash was started with goes on to it (both read the
   * launch intent's data).
   */
  fun openApp(activity: Activity) {
    val main = if (activity.isTvDevice) TvHubActivity::class.java else BottomNavigationActivity::class.java
    activity.startActivity(Intent(activity, main).setData(activity.intent?.data))
    activity.finish()
  }

  /**
   * The consent prompt the splash shows before the app opens.
   */
  @Suppress("UNUSED_PARAMETER")
  fun acceptTermsIntent(context: Context, urlConfig: UrlConfig): Intent =
    OneTrustConsentActivity.createIntent(context, OneTrustConsentLaunchMode.BANNER)

  /**
   * Opens the recommendations shown after the player ends, with the extras RecommendedTitlesActivity
   * reads.
   */
  fun openRecommendedTitle(
    previousPlayingAssetId: String?,
    previousPlayingAssetTitle: String?,
    previousPlayerSessionId: String?,
    recommendedTitles: List<RecommendedProgramAsset>,
  ) {
    val intent = Intent(activity, RecommendedTitlesActivity::class.java).apply {
      addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      putExtra("KEY_PREVIOUS_PLAYING_ASSET_ID", previousPlayingAssetId)
      putExtra("KEY_PREVIOUS_PLAYING_ASSET_TITLE", previousPlayingAssetTitle)
      putExtra("KEY_PREVIOUS_PLAYER_SESSION_ID", previousPlayerSessionId)
      putParcelableArrayListExtra("KEY_RECOMMENDED_TITLES", ArrayList(recommendedTitles))
    }
    activity.startActivity(intent)
  }

  /**
   * Shows the sport page in the bottom navigation shell; showBackButton gives it a back arrow
   * instead of the tab state.
   */
  fun sportPage(showBackButton: Boolean) {
    activity.findNavController(R.id.nav_host_fragment)
      .navigate(R.id.sports_page, bundleOf("showBackButton" to showBackButton))
  }
}

/**
 * Builds the navigator of one activity (ActivityNavigatorFactory).
 */
interface NavigatorFactory {
  fun createNavigator(activity: Activity): ActivityNavigator
}
