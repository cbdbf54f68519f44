/*
 * Parcelable holder for a modal message's text, link and blocking flag.
 */
package se.tv4.tv4play.ui.mobile.message.modal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ModalMessageParams(@JvmField val message: String, @JvmField val url: String, @JvmField val isBlocking: Boolean) : Parcelable
