package se.tv4.tv4play.ui.mobile.message.modal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ModalMessageParams(val message: String, val url: String, val isBlocking: Boolean) : Parcelable
