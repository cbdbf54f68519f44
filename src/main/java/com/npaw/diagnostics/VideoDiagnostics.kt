/*
 * Collects the analytics requests of one view and, when asked, prints a diagnostic report of which
 * player and ad events reached the server. While switchActiveViewId is true, registerAsSent adopts
 * the first view it sees as the active view, and it keeps only that view's requests in
 * sentRequests. report filters those requests and takes its options from the balancer's current
 * settings, or from the defaults. It then runs the player and ad test groups through
 * testAnalytics. Last, it removes the reported requests and sets switchActiveViewId again, so that
 * a later view can become active.
 */
package com.npaw.diagnostics

import com.npaw.analytics.core.data.RequestData
import com.npaw.analytics.video.VideoAdapter
import com.npaw.balancer.Balancer
import com.npaw.diagnostics.dsl.DiagnosticsTestScope
import com.npaw.diagnostics.dsl.Fail
import com.npaw.diagnostics.dsl.Pass
import com.npaw.diagnostics.dsl.Warn
import com.npaw.diagnostics.dsl.launchWithDiagnosticsLock
import com.npaw.diagnostics.dsl.runDiagnostics
import com.npaw.diagnostics.utils.prettyString
import java.util.Collections

/**
 * Each mandatory event here and in mandatoryAdEvents is also in the matching considered set, so
 * filtering by considered events never hides a mandatory one.
 */
private val mandatoryPlayerEvents = setOf(
    "start",
    "joinTime",
    "ping",
    "stop",
)
private val mandatoryAdEvents = setOf(
    "adStart",
    "adManifest",
    "adJoin",
    "adStop",
    "adBreakStart",
    "adQuartile",
    "adBreakStop",
)

private val consideredPlayerEvents = setOf(
    "start",
    "joinTime",
    "ping",
    "pause",
    "resume",
    "seek",
    "bufferUnderrun",
    "error",
    "stop",
)

private val consideredAdEvents = setOf(
    "adStart",
    "adManifest",
    "adJoin",
    "adStop",
    "adBreakStart",
    "adQuartile",
    "adBreakStop",
    "adPause",
    "adResume",
    "adBufferUnderrun",
    "adError",
)

/**
 * These parameters are left out of the per-request log lines in testAnalytics.
 */
private val commonRequestParameters = setOf(
    "accountCode",
    "code",
    "sessionRoot",
    "pluginVersion",
    "pingTime",
    "timemark",
    "triggeredEvents",
)

class VideoDiagnostics(
    private val videoAdapter: VideoAdapter,
    private val defaultDiagnosticOptions: DiagnosticOptions,
    private val balancer: Balancer,
) {

    @Volatile
    internal var activeViewId: Long? = null

    // Set on the first report call and never cleared in this class, so every later call returns
    // before any test runs.
    @Volatile
    private var hasReported = false

    @Volatile
    internal var switchActiveViewId = true

    internal val sentRequests = Collections.synchronizedList(mutableListOf<RequestData>())

    private suspend fun testAnalytics(
        scope: DiagnosticsTestScope,
        requests: List<RequestData>,
        mandatoryEvents: Set<String>,
    ) = with(scope) {
        // Counts requests per event name; for example, the events start, ping, ping give {start=1,
        // ping=2}. Checked against mandatoryPlayerEvents, that leaves joinTime and stop missing,
        // so the second test warns.
        val sentEvents = requests.groupingBy { it.event }.eachCount()

        test("Any event sent to server") {
            if (requests.isNotEmpty())
                Pass("YES - Sent events: (${sentEvents.prettyString()})")
            else
                Fail("NO")
        }

        test("All mandatory events sent to server") {
            val missingEvents = mandatoryEvents - sentEvents.keys
            if (missingEvents.isEmpty())
                Pass("YES")
            else
                Warn("NO - Missing mandatory events: (${missingEvents.joinToString(", ")})")
        }

        // maxOf throws on an empty list, so the log block is guarded by the emptiness check.
        if (requests.isNotEmpty()) {
            logInfo("Sent Events:")
            val maxLength = requests.maxOf { it.event.length }

            requests.forEach {
                logInfo(
                    "  ${it.event.padEnd(maxLength)}\t\t${
                        it.params
                            .filterNot { (key) -> key in commonRequestParameters }
                            .prettyString(" | ")
                    }"
                )
            }
        }
    }

    internal fun registerAsSent(requestData: RequestData) {
        launchWithDiagnosticsLock {
            val viewId = requestData.viewId

            // Only one view is tracked at a time: once a view is adopted the flag is cleared, and
            // requests from other views are dropped until report sets the flag again.
            if (switchActiveViewId && activeViewId != viewId) {
                switchActiveViewId = false
                activeViewId = viewId
            }

            if (activeViewId == viewId) {
                sentRequests.add(requestData)
            }
        }
    }

    fun report() {
        runDiagnostics {
            // Taken before the hasReported check, so this same snapshot is the one later removed
            // from sentRequests.
            val requests = sentRequests.filter { it.viewId == activeViewId }

            val diagnosticOptions =
                balancer.currentSettings.diagnosticTool ?: defaultDiagnosticOptions

            if (hasReported) {
                return@runDiagnostics
            } else {
                hasReported = true

                // Check if we switched the current viewId but was reported before
                if (activeViewId != null && switchActiveViewId)
                    return@runDiagnostics
            }

            // Falls back from the version to the name, and then to a fixed label when the adapter
            // exposes neither.
            val playerVersion = with(videoAdapter.playerAdapter) {
                playerVersion ?: playerName ?: "Unknown Player"
            }

            val adPlayerVersion = with(videoAdapter.adAdapter) {
                playerVersion ?: playerName ?: "Unknown Player"
            }

            // Each test group runs only when its flag is enabled in the chosen options; an adapter
            // marked ignoreInDiagnostics gets a warning line instead of tests.
            if (diagnosticOptions.videoAnalyticsEnabled) {
                if (videoAdapter.playerAdapter.ignoreInDiagnostics) {
                    logInfo("--------------------")
                    logWarning("Ignoring Player Analytics because it was not integrated")
                } else {
                    diagnose("$playerVersion | Video Player Analytics") {
                        testAnalytics(
                            this,
                            requests.filter { it.event in consideredPlayerEvents },
                            mandatoryPlayerEvents
                        )
                    }
                }
            }

            if (diagnosticOptions.adAnalyticsEnabled) {
                if (videoAdapter.adAdapter.ignoreInDiagnostics) {
                    logInfo("--------------------")
                    logWarning("Ignoring Ad Analytics because it was not integrated")
                } else {
                    diagnose("$adPlayerVersion | Ad Analytics") {
                        testAnalytics(
                            this,
                            requests.filter { it.event in consideredAdEvents },
                            mandatoryAdEvents
                        )
                    }
                }
            }

            // Setting the flag again and removing the reported requests lets registerAsSent adopt
            // the next view id without a backlog from the current one.
            switchActiveViewId = true
            sentRequests.removeAll(requests)
        }
    }
}
