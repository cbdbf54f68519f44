package se.tv4.tv4play.ui.mobile.portability

import androidx.lifecycle.ViewModel

/**
 * Keeps whether the portability screen's start has been counted, so a recreated screen does not
 * count it again.
 */
class PortabilityViewModel : ViewModel() {
    var isStartTracked: Boolean = false
}
