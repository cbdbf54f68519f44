package se.tv4.tv4play.ui.tv.channels

import android.view.View
import java.util.Date

/** Called with the date of a clicked date row. */
typealias DateSelectHandler = (Date) -> Unit

/** Called with the row view and its date when a date row takes focus. */
typealias ViewFocusHandler = (View, Date) -> Unit
