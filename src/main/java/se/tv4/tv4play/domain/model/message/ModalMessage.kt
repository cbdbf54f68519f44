/*
 * Immutable data for a modal message, with blocking and device-targeting flags.
 */
package se.tv4.tv4play.domain.model.message

import java.util.Calendar

data class ModalMessage(
    val created: Calendar,
    val message: String,
    val url: String,
    val isBlocking: Boolean,
    val appliesToNonGoogleDevice: Boolean
)
