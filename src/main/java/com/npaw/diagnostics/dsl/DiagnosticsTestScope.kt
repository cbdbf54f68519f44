/*
 * Collects test outcomes for one diagnosis, logging each one indented by four spaces and folding
 * it into a running worst result that starts as Pass.
 */
package com.npaw.diagnostics.dsl

import com.npaw.extensions.Log

class DiagnosticsTestScope(title: String) : DiagnosticsScope(logPrefix = "    ") {
    var currentDiagnosis: Result = Pass()

    init {
        Log.diagnostics.run {
            info("--------------------")
            info(title)
        }
    }

    suspend fun test(name: String, block: suspend () -> Result) {
        block.invoke().also { result ->
            currentDiagnosis += result
            when (result) {
                is Pass -> logInfo("✅ [$name] ${result.description}")
                is Warn -> logWarning("❗ [$name] ${result.description}")
                is Fail -> logError("❌ [$name] ${result.description}")
            }
        }
    }
}
