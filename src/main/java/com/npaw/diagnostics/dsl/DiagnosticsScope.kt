/*
 * Base for the diagnostics DSL receivers: each log call prepends the scope's prefix, which lets
 * nested scopes indent their lines in the diagnostics log.
 */
package com.npaw.diagnostics.dsl

import com.npaw.extensions.Log

@DiagnosticsDslMarker
open class DiagnosticsScope(private val logPrefix: String) {
    fun logError(message: String) =
        Log.diagnostics.error("$logPrefix$message")

    fun logInfo(message: String) =
        Log.diagnostics.info("$logPrefix$message")

    fun logWarning(message: String) =
        Log.diagnostics.warn("$logPrefix$message")
}
