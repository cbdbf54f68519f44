package se.tv4.tv4play.domain.model.message

import java.util.Calendar

/**
 * Only url and urlText may be null; every other field is always set.
 */
data class ServiceMessage(
    val updatedAt: Calendar,
    val level: ServiceMessageLevel,
    val text: String,
    val url: String?,
    val urlText: String?,
    val mode: ServiceMessageMode,
)

/** A message of the fallback mode (the service runs on its fallback pages). */
val ServiceMessage.isFallback: Boolean
    get() = mode == ServiceMessageMode.FALLBACK
