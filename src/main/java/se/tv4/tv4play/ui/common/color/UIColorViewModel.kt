package se.tv4.tv4play.ui.common.color

import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.math.roundToInt

class UIColorViewModel(internal val initialColor: Int) : ViewModel() {
  private val mutableColorEvent = MutableLiveData<ColorEvent>()
  val colorEvent: LiveData<ColorEvent> =
      mutableColorEvent

  /** The colour last set (its ambience colour), or [initialColor] before any. */
  val currentColor: Int get() = mutableColorEvent.value?.toAmbienceColor ?: initialColor

  fun postColor(color: Int) {
    // Reads value, which postValue has not yet updated, so a still-pending color is not taken as
    // previous.
    val previous = mutableColorEvent.value?.let { ColorEvent.copyWithoutPrevious(it) }
    mutableColorEvent.postValue(ColorEvent(color, color, previous))
  }

  fun resetToInitialColor() = postColor(initialColor)

  /**
   * Fades the ambience tint as the content page scrolls: [alpha] 1 keeps the full colour, 0 makes
   * it transparent. The first colour stays, so the toolbar keeps the page's colour.
   */
  fun setTintWithBackgroundAlpha(alpha: Float) {
    val current = mutableColorEvent.value ?: return
    val tinted = ColorUtils.setAlphaComponent(current.firstColor, (alpha * 255).roundToInt())
    mutableColorEvent.value = ColorEvent(tinted, current.firstColor, ColorEvent.copyWithoutPrevious(current))
  }
}
