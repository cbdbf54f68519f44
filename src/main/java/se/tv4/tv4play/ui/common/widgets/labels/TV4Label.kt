/*
 * Provides a compound label view that inflates one layout holding a single label and a combined
 * label made of a time part and a special part. Each show method configures one presentation:
 * text, colours and background drawables chosen by layoutType, which is read once from the XML
 * attributes during construction. Every show method except showLiveCountdown first calls
 * stopCountdown. showLiveCountdown starts a LiveCountdownTimer and records its end on the
 * elapsed-realtime clock. When the view is detached or loses window focus, only the timer is
 * cancelled, and onAttachedToWindow rebuilds it from the stored end time with whatever time
 * remains.
 */
package se.tv4.tv4play.ui.common.widgets.labels

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.shape.CornerFamily
import fi.welnevik.R
import java.util.Calendar
import se.tv4.tv4play.ui.common.util.tint
import se.tv4.tv4play.ui.common.widgets.labels.TV4Label.TV4LabelLayoutType.CORNER
import se.tv4.tv4play.ui.common.widgets.labels.TV4Label.TV4LabelLayoutType.FLOATING
import se.tv4.tv4play.ui.common.widgets.labels.TV4Label.TV4LabelLayoutType.FLOATING_ALERT
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4playtab.databinding.Tv4LabelBinding
import timber.log.Timber

class TV4Label @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

  enum class TV4LabelLayoutType {
    CORNER,
    FLOATING,
    FLOATING_ALERT
  }

  val binding: Tv4LabelBinding

  var layoutType: TV4LabelLayoutType = TV4LabelLayoutType.FLOATING
  /**
   * Non-null only while a countdown is actively ticking; it is cleared on detach, on focus loss
   * and by stopCountdown.
   */
  private var countdownTimer: LiveCountdownTimer? = null
  /**
   * Countdown end on the SystemClock.elapsedRealtime clock, which keeps running across wall-clock
   * changes. It outlives the timer so the countdown can resume, and only stopCountdown clears it.
   */
  private var countdownEndRealtime: Long? = null

  init {
    // Inflated without attaching and then added, so the inflated root becomes this layout's only
    // child.
    val rootView = LayoutInflater.from(context).inflate(R.layout.tv4_label, this, false)
    addView(rootView)

    binding = bindViews(rootView)

    // Runs after binding is set, replacing the FLOATING default with the type given in XML.
    layoutType = readLayoutType(attributeSet)
  }

  private fun bindViews(rootView: View): Tv4LabelBinding = Tv4LabelBinding.bind(rootView)

  private fun readLayoutType(attributeSet: AttributeSet?): TV4LabelLayoutType {
    val typedArray = context.theme.obtainStyledAttributes(
      attributeSet,
      se.tv4.tv4playtab.R.styleable.TV4Label,
      0,
      0
    )

    try {
      // Layout attribute: 0 = corner, 1 = floating alert, anything else = floating
      return when (typedArray.getInt(R.styleable.TV4Label_labelLayoutType, -1)) {
        0 -> CORNER
        1 -> FLOATING_ALERT
        else -> FLOATING
      }
    } finally {
      typedArray.recycle()
    }
  }

  /**
   * Clears the text view's own background and puts the drawable on specialBg, first reshaping
   * specialBg's corners for the current layoutType.
   */
  private fun setBackgroundImage(@DrawableRes backgroundResId: Int) {
    binding.label.background = null

    when (layoutType) {
      FLOATING -> {
        binding.specialBg.shapeAppearanceModel = binding.specialBg.shapeAppearanceModel.toBuilder()
          .setAllCornerSizes(resources.getDimension(R.dimen.corner_radius_floating_label))
          .build()
        binding.specialBg.setBackgroundResource(backgroundResId)
      }

      FLOATING_ALERT -> {
        binding.specialBg.shapeAppearanceModel = binding.specialBg.shapeAppearanceModel.toBuilder()
          .setAllCornerSizes(resources.getDimension(R.dimen.corner_radius_editorial_label))
          .build()
        binding.specialBg.setBackgroundResource(backgroundResId)
      }

      // The corner layout rounds only the top-left and bottom-right corners, each with its own
      // radius.
      CORNER -> {
        binding.specialBg.shapeAppearanceModel = binding.specialBg.shapeAppearanceModel.toBuilder()
          .setBottomRightCorner(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius_normal))
          .setTopLeftCorner(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius_plus_label))
          .build()
        binding.specialBg.setBackgroundResource(backgroundResId)
      }
    }
  }

  /**
   * Rounds only the left-hand corners of the special part of the combined label: both left corners
   * for the floating types, and only the top-left corner for CORNER.
   */
  private fun setCombinedSpecialImage(@DrawableRes backgroundResId: Int) {
    when (layoutType) {
      FLOATING -> {
        binding.combinedSpecialBg.shapeAppearanceModel = binding.combinedSpecialBg.shapeAppearanceModel.toBuilder()
          .setTopLeftCorner(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius_floating_label))
          .setBottomLeftCorner(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius_floating_label))
          .build()
        binding.combinedSpecialBg.setBackgroundResource(backgroundResId)
      }

      FLOATING_ALERT -> {
        binding.combinedSpecialBg.shapeAppearanceModel = binding.combinedSpecialBg.shapeAppearanceModel.toBuilder()
          .setTopLeftCorner(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius_editorial_label))
          .setBottomLeftCorner(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius_editorial_label))
          .build()
        binding.combinedSpecialBg.setBackgroundResource(backgroundResId)
      }

      CORNER -> {
        binding.combinedSpecialBg.shapeAppearanceModel = binding.combinedSpecialBg.shapeAppearanceModel.toBuilder()
          .setTopLeftCorner(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius_plus_label))
          .build()
        binding.combinedSpecialBg.setBackgroundResource(backgroundResId)
      }
    }
  }

  fun hide() {
    // The timer must be stopped first; otherwise its onFinish would call showLive and make the
    // label visible again.
    stopCountdown()
    visibility = GONE
  }

  private fun stopCountdown() {
    countdownTimer?.cancel()
    countdownTimer = null
    // Clearing the end time keeps onAttachedToWindow from restarting a countdown that was stopped
    // on purpose.
    countdownEndRealtime = null
  }

  /**
   * Live variant of the combined label: a red time part with a bullet and the live text, next to
   * the special text.
   */
  fun showCombinedLive(specialText: String?) {
    stopCountdown()
    binding.combinedLabel.visibility = VISIBLE
    binding.singleLabel.visibility = GONE

    updateCombinedBackground()
    tint(binding.combinedTimeLabel.background, resources.getColor(R.color.red))
    binding.combinedTimeLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
    val bullet = "\u2022 ${context.getString(R.string.labels__live)}"
    binding.combinedTimeLabel.setTextOrHide(bullet)

    setCombinedSpecialImage(R.drawable.tv4_custom_floating_plus_label)
    binding.combinedSpecialLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
    binding.combinedSpecialLabel.setTextOrHide(specialText)
    visibility = VISIBLE
  }

  fun showCombinedLabel(timeText: String?, specialText: String?, airtime: Calendar?) {
    stopCountdown()
    binding.combinedLabel.visibility = VISIBLE
    binding.singleLabel.visibility = GONE

    updateCombinedBackground()
    tint(binding.combinedTimeLabel.background, resources.getColor(R.color.white))
    binding.combinedTimeLabel.setTextColor(ContextCompat.getColor(context, R.color.black))

    // Picks the time text: a non-blank timeText is used as is; otherwise a non-null airtime is
    // formatted; otherwise the text is empty. For example, timeText " " with an airtime set shows
    // the formatted airtime.
    val date: String = if (timeText.isNullOrBlank().not()) {
      timeText.orEmpty()
    } else {
      if (airtime != null) {
        TV4LabelTextUtils.formatAirtime(context, airtime.time)
      } else {
        ""
      }
    }
    binding.combinedTimeLabel.setTextOrHide(date)

    setCombinedSpecialImage(R.drawable.tv4_custom_floating_plus_label)
    binding.combinedSpecialLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
    binding.combinedSpecialLabel.setTextOrHide(specialText)
    visibility = VISIBLE
  }

  fun showNext() {
    stopCountdown()
    updateBackground()
    tint(binding.label.background, ContextCompat.getColor(context, R.color.black_alpha_60))
    binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
    binding.label.setTextOrHide(resources.getString(R.string.general__next))
    visibility = VISIBLE
  }

  fun showSpecial(specialText: String?) {
    stopCountdown()
    setBackgroundImage(R.drawable.tv4_custom_floating_plus_label)
    binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
    binding.label.setTextOrHide(specialText)
    visibility = VISIBLE
  }

  fun showInfo(labelText: String) {
    stopCountdown()
    updateBackground()
    // The same 12-spacing value serves as the square size for the info icon.
    val drawablePadding = context.resources.getDimensionPixelSize(R.dimen.spacing_12)

    val infoDrawable =
      ContextCompat.getDrawable(context, R.drawable.ic_info_outline)?.apply {
        setTint(ContextCompat.getColor(context, R.color.black))
        setBounds(0, 0, drawablePadding, drawablePadding)
      }

    // Besides text and colour, this changes the text view's padding, text size, all-caps setting
    // and start drawable.
    binding.label.apply {
      compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.spacing_16)
      tint(background, ContextCompat.getColor(context, R.color.white))
      isAllCaps = false
      val horizontalPadding = resources.getDimensionPixelSize(R.dimen.spacing_16)
      val verticalPadding = resources.getDimensionPixelSize(R.dimen.spacing_8)
      setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        resources.getDimension(R.dimen.text_size_body_3)
      )
      setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
      setTextColor(ContextCompat.getColor(context, R.color.black))

      // The icon goes at the start (left) position, with no drawables on the other sides.
      setCompoundDrawablesWithIntrinsicBounds(
        infoDrawable,
        null,
        null,
        null
      )

      setTextOrHide(labelText)

      this@TV4Label.visibility = VISIBLE
    }
  }

  /**
   * Reached directly, and also from LiveCountdownTimer.onFinish when a countdown ends.
   */
  fun showLive() {
    stopCountdown()
    updateBackground()
    tint(binding.label.background, resources.getColor(R.color.red))
    binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
    val bullet = "\u2022 ${context.getString(R.string.labels__live)}"
    binding.label.setTextOrHide(bullet)
    visibility = VISIBLE
  }

  /**
   * Counts down from now to playableFrom, then switches to the live label (see LiveCountdownTimer).
   */
  fun showLiveCountdown(playableFrom: Calendar, now: Calendar) {
    // Only the styling is set here; the text comes from the timer's ticks.
    updateBackground()
    tint(binding.label.background, resources.getColor(R.color.red))
    binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
    // The old timer is cancelled here instead of calling stopCountdown, because both countdown
    // fields are replaced just below.
    countdownTimer?.cancel()
    // Worked example: playableFrom minus now is 90000 ms, and elapsedRealtime is 1,000,000, so the
    // end is 1,090,000. A reattach at 1,030,000 resumes with 60000 ms left.
    countdownEndRealtime = SystemClock.elapsedRealtime() + playableFrom.timeInMillis - now.timeInMillis
    countdownTimer = LiveCountdownTimer(playableFrom.timeInMillis - now.timeInMillis, this).also { it.start() }
    visibility = VISIBLE
  }

  fun showVoting(labelText: String) {
    stopCountdown()
    updateBackground()
    binding.label.background = ContextCompat.getDrawable(context, R.drawable.tv4_custom_floating_voting_label)
    binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
    binding.label.setTextOrHide(labelText)
    // setCompoundDrawables uses the bounds set here, so the vote icon is drawn as a 12-spacing
    // square.
    val iconSize = context.resources.getDimensionPixelSize(R.dimen.spacing_12)
    val openVoteIcon = context.resources.getDrawable(R.drawable.ic_open_vote)
    openVoteIcon.setBounds(0, 0, iconSize, iconSize)
    binding.label.setCompoundDrawables(openVoteIcon, null, null, null)
    visibility = VISIBLE
  }

  /**
   * The voting label's look without the vote icon, for survey polls.
   */
  fun showSurvey(labelText: String) {
    stopCountdown()
    updateBackground()
    binding.label.background = ContextCompat.getDrawable(context, R.drawable.tv4_custom_floating_voting_label)
    binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
    binding.label.setTextOrHide(labelText)
    // Removes any start icon, such as the vote icon left by showVoting, since both methods share
    // the same text view.
    binding.label.setCompoundDrawables(null, null, null, null)
    visibility = VISIBLE
  }

  /**
   * Resets the single label's background to the drawable for the current layoutType; callers then
   * tint it or replace it.
   */
  fun updateBackground() {
    val drawableRes = when (layoutType) {
      FLOATING -> R.drawable.tv4_custom_floating_label
      CORNER -> R.drawable.tv4_custom_corner_label
      FLOATING_ALERT -> R.drawable.tv4_custom_floating_alert_label
    }

    binding.label.background = ContextCompat.getDrawable(context, drawableRes)
  }

  fun updateCombinedBackground() {
    // FLOATING_ALERT has no combined drawable of its own and falls to the flat one.
    val drawableRes = when (layoutType) {
      FLOATING -> R.drawable.tv4_custom_combined_floating_label
      CORNER -> R.drawable.tv4_custom_combined_corner_label
      else -> R.drawable.tv4_custom_flat_label
    }

    binding.combinedTimeLabel.background = ContextCompat.getDrawable(context, drawableRes)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val end = countdownEndRealtime
    // Resumes only when a countdown was started and its timer is gone. If the end has already
    // passed, the remaining time is zero or negative, and a CountDownTimer with no time left goes
    // straight to onFinish, which switches to the live label.
    if (end != null && countdownTimer == null) {
      countdownTimer = LiveCountdownTimer(end - SystemClock.elapsedRealtime(), this).also { it.start() }
    }
  }

  override fun onDetachedFromWindow() {
    // The timer is cancelled but countdownEndRealtime is kept, so a later attach can pick the
    // countdown up again.
    countdownTimer?.cancel()
    countdownTimer = null
    super.onDetachedFromWindow()
  }

  override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
    super.onWindowFocusChanged(hasWindowFocus)
    Timber.d("onWindowFocusChanged: $hasWindowFocus")
    // On focus loss the timer is dropped and the end time is kept. Regaining focus does not
    // restart it here; only onAttachedToWindow does.
    if (hasWindowFocus.not()) {
      countdownTimer?.cancel()
      countdownTimer = null
    }
  }
}
