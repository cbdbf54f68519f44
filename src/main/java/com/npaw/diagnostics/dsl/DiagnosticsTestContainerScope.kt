/*
 * Runs one named diagnosis: a test scope logs the header, the caller's tests fill in its result,
 * and then one verdict line is logged.
 */
package com.npaw.diagnostics.dsl

import com.npaw.extensions.Log

class DiagnosticsTestContainerScope : DiagnosticsScope(logPrefix = "") {
    suspend fun diagnose(title: String, block: suspend DiagnosticsTestScope.() -> Unit) {
        DiagnosticsTestScope("$title Certification").run {
            block.invoke(this)
            with(title) {
                // A single Fail makes the verdict Fail, because failures outrank warnings.
                when (currentDiagnosis) {
                    is Fail -> Log.diagnostics.error("❌ $this is NOT integrated!")
                    is Warn -> Log.diagnostics.warn("❗ $this might not be integrated!")
                    is Pass -> Log.diagnostics.info("✅ $this is integrated!")
                }
            }
        }
    }
}
