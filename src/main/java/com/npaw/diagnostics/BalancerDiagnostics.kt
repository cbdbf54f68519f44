/*
 * Gathers Balancer activity counts, sent analytics requests and the latest CDN Selector API
 * outcome, then turns them into a diagnostic report that runs at most once. The register methods
 * each change the shared counters, list or status inside launchWithDiagnosticsLock, and report
 * later reads the same state inside runDiagnostics. The report runs pass/warn/fail tests for
 * events, interception and API use. When the API returned settings, it also logs a per-CDN table
 * whose rows are graded by failure rate.
 */
package com.npaw.diagnostics

import com.npaw.analytics.core.data.RequestData
import com.npaw.balancer.Balancer
import com.npaw.balancer.models.api.CdnInfo
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.models.api.SwitchingMethod
import com.npaw.balancer.providers.CdnProvider
import com.npaw.balancer.providers.ProviderFactory
import com.npaw.diagnostics.balancer.ApiResponseStatus
import com.npaw.diagnostics.dsl.Fail
import com.npaw.diagnostics.dsl.Pass
import com.npaw.diagnostics.dsl.Result
import com.npaw.diagnostics.dsl.Warn
import com.npaw.diagnostics.dsl.launchWithDiagnosticsLock
import com.npaw.diagnostics.dsl.runDiagnostics
import com.npaw.diagnostics.dsl.DiagnosticsScope
import com.npaw.diagnostics.utils.prettyString

/**
 * Entrypoint for the Balancer diagnostics feature.
 *
 * It includes registration of events for diagnostics and core methods for diagnosing.
 */
internal class BalancerDiagnostics(
    val balancer: Balancer,
    private val defaultDiagnosticOptions: DiagnosticOptions,
    private val providerFactories: List<ProviderFactory>,
    private val okHttpClientProvider: Balancer.OkHttpClientProvider,
) {

    /**
     * Set only by report; once true, later report calls return right away.
     */
    @Volatile
    private var hasReported = false

    private var interceptedRequestsCount = 0

    private var requestsWithCdnListCount = 0

    /**
     * Only the most recent registration is kept, so a later error replaces an earlier success and
     * the reverse.
     */
    private var manifestApiResponseStatus: ApiResponseStatus = ApiResponseStatus.None

    private val sentRequests: MutableList<RequestData> = mutableListOf()

    /**
     * Only non-empty CDN lists count as a decision based on the CDN Selector API.
     */
    fun registerActiveCdnList(activeCdnList: List<CdnInfo>) {
        launchWithDiagnosticsLock {
            if (activeCdnList.isNotEmpty()) {
                requestsWithCdnListCount++
            }
        }
    }

    fun registerApiThrowable(throwable: Throwable) {
        launchWithDiagnosticsLock {
            manifestApiResponseStatus = ApiResponseStatus.from(throwable)
        }
    }

    internal fun registerAsSent(requestData: RequestData) {
        launchWithDiagnosticsLock {
            sentRequests.add(requestData)
        }
    }

    internal fun registerManifestApiSettings(settings: Settings) {
        launchWithDiagnosticsLock {
            manifestApiResponseStatus = ApiResponseStatus.Success(settings)
        }
    }

    internal fun registerRequestIntercept() {
        launchWithDiagnosticsLock {
            interceptedRequestsCount++
        }
    }

    /**
     * Synchronized together with hasReported, so concurrent callers produce one report. If the
     * feature is disabled, hasReported stays false and a later call can still report.
     */
    @Synchronized
    fun report() {
        val diagnosticOptions = balancer.currentSettings.diagnosticTool ?: defaultDiagnosticOptions
        if (!diagnosticOptions.proBalancerEnabled || hasReported) return

        hasReported = true

        runDiagnostics {
            diagnose("CDN ProBalancer") {
                // Maps each event name to how many requests carried it, for example {"cdn": 4,
                // "start": 1}.
                val sentRequestsCountByEvent = sentRequests.groupingBy { it.event }.eachCount()
                test("Any event sent to server") {
                    if (sentRequests.size > 0) {
                        Pass("YES - Sent events: (${sentRequestsCountByEvent.prettyString()})")
                    } else {
                        Fail("NO")
                    }
                }

                test("All mandatory events sent to server") {
                    // Set difference: any mandatory name with no sent request remains, so the
                    // check only warns and does not fail.
                    val missingEvents: Set<String> = mandatoryCDNEvents - sentRequestsCountByEvent.keys
                    if (missingEvents.isEmpty()) {
                        Pass("YES")
                    } else {
                        Warn("NO - Missing mandatory events: (${missingEvents.joinToString(", ")})")
                    }
                }

                test("Intercepted requests") {
                    if (interceptedRequestsCount > 0) {
                        Pass("YES - Intercepted $interceptedRequestsCount requests")
                    } else {
                        Fail("NO")
                    }
                }

                test("Successful response from the CDN Selector API: ${balancer.accountCode}/${balancer.options.profileName}") {
                    when (val status = manifestApiResponseStatus) {
                        is ApiResponseStatus.Success -> {
                            Pass("YES")
                        }

                        is ApiResponseStatus.Error -> {
                            Fail("NO - ${status.description}")
                        }

                        ApiResponseStatus.None -> {
                            Fail("NO - There was no API Response")
                        }
                    }
                }

                test("Made decision based on CDN Selector API") {
                    if (requestsWithCdnListCount > 0) {
                        Pass("YES - Made decisions for $requestsWithCdnListCount requests")
                    } else {
                        Fail("NO")
                    }
                }

                // The CDN table is built only from settings returned by a successful API response;
                // with an error or no response it is skipped entirely.
                val settings = (manifestApiResponseStatus as? ApiResponseStatus.Success)?.settings
                settings?.let {
                    if (it.activeSwitching == SwitchingMethod.NONE) {
                        logWarning("Active Switching is disabled!")
                    }

                    // Each factory builds its providers from the received settings, and only the
                    // CdnProvider instances are tabulated.
                    val activeProviders = providerFactories.flatMap { factory: ProviderFactory ->
                        factory.getProviders(it)
                    }

                    // The table's Pass or Warn result is added to the current diagnosis alongside
                    // the test results.
                    currentDiagnosis += logCdnList(this,
                        activeProviders.mapNotNull { provider ->
                            provider as? CdnProvider
                        }
                    )
                }
            }
        }
    }

    private fun logCdnList(
        scope: DiagnosticsScope,
        cdnList: List<CdnProvider>,
    ): Result {
        // The first two columns (names) are left-aligned and the numeric columns right-aligned,
        // each padded to its column width.
        fun paddedRow(list: List<String>, sizeList: List<Int>): String = list.mapIndexed { index, element ->
            when (index) {
                0, 1 -> element.padEnd(sizeList[index])
                else -> element.padStart(sizeList[index])
            }
        }.joinToString(separator = "\t\t")

        val tableHeader = listOf(
            "CDN",
            "Provider",
            "# of total requests",
            "% of failed requests",
            "Traffic served (MB)",
        )
        // Failure rate is errors over responses plus errors, truncated to an int. For example, 3
        // errors and 7 responses give 30. With no traffic, 0/0 is NaN, and toInt turns it into 0.
        val tableRows: List<List<String>> = cdnList.map { cdn ->
            listOf(
                cdn.name,
                cdn.info.provider,
                (cdn.responseCount + cdn.errors).toString(),
                ((100 * (cdn.errors / (cdn.responseCount + cdn.errors).toDouble())).toInt())
                    .coerceAtLeast(0)
                    .toString(),
                "%.2f".format(cdn.responseBodyBytes / 1024.0 / 1024.0),
            )
        }

        val columnWidth: MutableList<Int> = mutableListOf()
        for (i in tableHeader.indices) {
            // The header is always included, so maxOf never runs on an empty list and each column
            // is at least as wide as its title.
            val max = (tableRows + listOf(tableHeader))
                .map { it[i].length }
                .maxOf { it }
            columnWidth.add(max)
        }

        scope.logInfo("CDN List:")
        scope.logInfo("  ${paddedRow(tableHeader, columnWidth)}")

        // Rows above 70% are logged as errors and rows above 30% as warnings. Exactly 30% stays at
        // info level.
        var errorWarningCount = 0
        if (tableRows.isNotEmpty()) {
            for (row in tableRows) {
                val errorRate = row[3].toInt()
                when {
                    errorRate > 70 -> {
                        scope.logError("  ${paddedRow(row, columnWidth)}")
                        errorWarningCount++
                    }
                    errorRate > 30 -> {
                        scope.logWarning("  ${paddedRow(row, columnWidth)}")
                        errorWarningCount++
                    }
                    else -> {
                        scope.logInfo("  ${paddedRow(row, columnWidth)}")
                    }
                }
            }
        }
        // Warn only when no CDN stays within the acceptable failure rate
        return if (errorWarningCount == tableRows.size) {
            Warn()
        } else {
            Pass()
        }
    }
}

private val mandatoryCDNEvents = setOf("cdn")
