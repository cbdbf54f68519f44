// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.diagnostics

/** Which diagnostics run, and how long after start (ms) the diagnostics report is made. */
data class DiagnosticOptions(
    val proBalancerEnabled: Boolean,
    val videoAnalyticsEnabled: Boolean,
    val adAnalyticsEnabled: Boolean,
    val reportTriggerTimeoutMilliseconds: Long,
)
