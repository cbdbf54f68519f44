/*
 * Serializes diagnostics runs: each launch goes to a shared background scope whose supervisor job
 * keeps one failed run from cancelling the others and whose handler logs uncaught exceptions,
 * while a shared mutex makes the actions run one after another.
 */
package com.npaw.diagnostics.dsl

import com.npaw.extensions.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private val diagnosticsMutex = Mutex(locked = false)
private val diagnosticsCoroutineScope = CoroutineScope(
    SupervisorJob() + Dispatchers.Default +
        CoroutineExceptionHandler { _, throwable ->
            Log.diagnostics.error("❌ Unhandled Exception while running Diagnostics: $throwable")
        }
)

// Runs the action in the diagnostics scope, one at a time
fun launchWithDiagnosticsLock(action: suspend () -> Unit): Job =
    diagnosticsCoroutineScope.launch {
        diagnosticsMutex.withLock { action.invoke() }
    }

fun runDiagnostics(block: suspend DiagnosticsTestContainerScope.() -> Unit): Job =
    launchWithDiagnosticsLock {
        // Each run gets a fresh container scope, so no diagnosis state carries over between runs.
        DiagnosticsTestContainerScope().block()
    }
