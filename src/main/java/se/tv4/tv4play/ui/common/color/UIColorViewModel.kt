package se.tv4.tv4play.ui.common.color

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UIColorViewModel(internal val initialColor: Int) : ViewModel() {

  private val mutableColorEvent = MutableLiveData<ColorEvent>()
  val colorEvent: LiveData<ColorEvent> =
      mutableColorEvent

  /** The colour events the main activity applies to its background and toolbar. */
  val uiColorData: LiveData<ColorEvent> get() = colorEvent

  /** The colour last set (its ambience colour), or [initialColor] before any. */
  val currentColor: Int get() = mutableColorEvent.value?.toAmbienceColor ?: initialColor

  fun postColor(color: Int) {
    // Reads value, which postValue has not yet updated, so a still-pending color is not taken as
    // previous.
    val previous = mutableColorEvent.value?.let { ColorEvent.copyWithoutPrevious(it) }
    mutableColorEvent.postValue(ColorEvent(color, color, previous))
  }

  fun resetToInitialColor() = postColor(initialColor)

  fun reset() = resetToInitialColor()

}
