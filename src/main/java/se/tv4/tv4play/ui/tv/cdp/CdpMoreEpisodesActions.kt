/*
 * Runs one of several actions on a CdpMoreEpisodesActivity, chosen by switchCase, and returns the
 * result as Any?. Case 0 loads more episodes of the selected season through the activity's view
 * model, and case 1 opens the login screen. The remaining cases read launch arguments from the
 * activity's intent and throw IllegalArgumentException when a required one is missing.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.ui.tv.login.HubLoginActivity
import timber.log.Timber

class CdpMoreEpisodesActions(val activity: CdpMoreEpisodesActivity, private val switchCase: Int) : Function0<Any?> {
  override fun invoke(): Any? = when (switchCase) {
    0 -> activity.run {
      with(viewModel) {
        // Only start loading when no load is already running
        if (loadJob?.isActive != true) {
          val season = selectedSeason
          if (season != null) {
            if (season.content.pagination.hasNextPage) {
              // The launched job is stored in loadJob and cleared on completion, so a later call
              // passes the isActive check and can fetch the next page.
              viewModelScope.launch {
                getMoreSeasonEpisodes(season)
              }
                .also { loadJob = it }
                .invokeOnCompletion { loadJob = null }
            }
          } else {
            Timber.wtf("Could not fetch more episodes for undefined selected season")
          }
        }
      }
    }
    1 -> activity.run {
      startActivity(HubLoginActivity.createIntent(this))
    }
    2 -> activity
      .intent
      .getStringExtra("ARG_SERIES_ID")
      ?: throw IllegalArgumentException("Undefined seriesId")
    3 -> activity
      .intent
      .getStringExtra("ARG_TITLE")
      ?: throw IllegalArgumentException("Undefined title")
    // Unlike the other extras, a missing upcoming episode returns null instead of throwing.
    4 -> activity
      .intent
      .getParcelableExtra<ParcelableUpcomingEpisode>("ARG_UPCOMING_EPISODE")
    5 -> activity
      .intent
      .getParcelableArrayListExtra<Parcelable>("ARG_SEASONS")
      ?: throw IllegalArgumentException("Undefined seasons")
    else -> activity
      .intent
      .getIntExtra("ARG_BACKGROUND_COLOR", -1)
      .takeIf { it != -1 }
      ?: throw IllegalArgumentException("Undefined ambienceColor")
  }
}
