/*
 * Shows a live-start countdown in a TV4Label, refreshing it about once a second. Each tick splits
 * the remaining time into minutes and seconds and writes it to the label's text view, using a
 * seconds-only format under a minute. When the countdown ends, the label switches to its live
 * look.
 */
package se.tv4.tv4play.ui.common.widgets.labels

import android.os.CountDownTimer
import fi.welnevik.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide

/**
 * The tick interval is one second, so the label is refreshed roughly every second until
 * millisInFuture has passed.
 */
class LiveCountdownTimer(millisInFuture: Long, private val label: TV4Label) :
  CountDownTimer(millisInFuture, TimeUnit.SECONDS.toMillis(1)) {

  override fun onTick(millisUntilFinished: Long) {
    label.context?.let { context ->
      val secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
      // Worked example: 125000 ms gives 125 s, which is 2 minutes and 5 seconds; 45000 ms gives 0
      // minutes, so the seconds-only branch runs with 45.
      val minutes = (secondsLeft / 60)
      val seconds = secondsLeft % 60

      // Under one minute only the seconds go into the text, upper-cased with the locale-neutral
      // ROOT rules; otherwise both minutes and seconds fill the countdown string.
      if (minutes == 0L) {
        val time = context.resources.getString(
          R.string.labels__airtime_time,
          seconds
        ).uppercase(Locale.ROOT)
        label.binding.label.setTextOrHide(time)
      } else {
        val time = context.resources.getString(
          R.string.tv__category_playable_countdown_label,
          minutes,
          seconds
        )
        label.binding.label.setTextOrHide(time)
      }
    }
  }

  /**
   * Ends the countdown by handing over to showLive, which also clears the label's stored countdown
   * state.
   */
  override fun onFinish() {
    label.showLive()
  }
}
