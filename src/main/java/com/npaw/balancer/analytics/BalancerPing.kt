/*
 * Turns two successive BalancerStats snapshots into the ping payload of CDN and P2P metrics.
 * BalancerPing.from is the entry point: it hands the CDN part of both snapshots to Cdn.fromList
 * and the P2P part to P2p.from. Both report counters as the change since the previous snapshot,
 * and a change of zero becomes null. Inactive CDNs carry only their identity and two flags. A P2P
 * section with nothing to report is replaced by null, and toString serializes the result through
 * the shared MOSHI instance. The caller must supply the prior snapshot to get deltas; passing null
 * makes every value a full cumulative total.
 */
package com.npaw.balancer.analytics

import com.npaw.balancer.models.stats.BalancerStats
import com.npaw.extensions.MOSHI
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Top-level payload: CDN entries keyed by provider, plus an optional P2P block that
 * BalancerPing.from sets to null when there is nothing to report for it.
 */
internal data class BalancerPing(
    val cdns: Map<String, Cdn>,
    val p2p: P2p?
) {

    /**
     * Serializes itself with the adapter obtained from MOSHI, so any string template or log call
     * that uses this object yields its JSON text instead of the default data-class rendering.
     */
    override fun toString(): String = MOSHI.adapter(BalancerPing::class.java).toJson(this)

    @JsonClass(generateAdapter = true)
    internal data class Cdn(
        val provider: String,
        @Json(name = "profile_name") val name: String,
        @Json(name = "is_banned") val isBanned: Boolean,
        @Json(name = "is_active") val isActive: Boolean,
        @Json(name = "resource") val lastDownloadedVideoOriginalUrl: String? = null,
        @Json(name = "banned") val bannedCount: Int? = null,
        @Json(name = "unbanned") val unbannedCount: Int? = null,
        @Json(name = "time") val responseTimeMilliseconds: Long? = null,
        @Json(name = "downloaded_bytes") val responseBodyBytes: Long? = null,
        @Json(name = "downloaded_chunks") val responseCount: Int? = null,
        @Json(name = "response_time") val averageResponseTimeMilliseconds: Double? = null,
        @Json(name = "video_time") val videoResponseTimeMilliseconds: Long? = null,
        @Json(name = "video_downloaded_bytes") val videoResponseBodyBytes: Long? = null,
        @Json(name = "video_downloaded_chunks") val videoResponseCount: Int? = null,
        @Json(name = "cache_hit_chunks") val cacheHitResponseCount: Int? = null,
        @Json(name = "cache_miss_chunks") val cacheMissResponseCount: Int? = null,
        val errors: Int? = null,
        @Json(name = "min_bandwidth") val minimumBandwidthBitsPerSecond: Double? = null,
        @Json(name = "max_bandwidth") val maximumBandwidthBitsPerSecond: Double? = null,
        @Json(name = "min_ping_time") val minimumLatencyMilliseconds: Long? = null,
        @Json(name = "avg_ping_time") val averageLatencyMilliseconds: Double? = null,
        @Json(name = "max_ping_time") val maximumLatencyMilliseconds: Long? = null
    ) {

        companion object Factory {

            /**
             * Builds the provider-keyed map from the current CDN loader stats and, optionally, the
             * previous ones. Only the previous active list is consulted. A CDN that was inactive
             * or absent last time is therefore diffed against zero and reports its full totals.
             */
            fun fromList(
                lastCdnLoaderStats: BalancerStats.CdnLoader?,
                cdnLoaderStats: BalancerStats.CdnLoader
            ): Map<String, Cdn> {
                // Active CDN values are reported as the difference since the last stats; a zero difference is sent as null
                val lastCdns = lastCdnLoaderStats?.activeCdnList?.associateBy { it.provider }
                // Inactive CDNs report no metrics, and isBanned is fixed to false here rather than
                // read from the stats.
                val inactiveCdns = cdnLoaderStats.inactiveCdnList.map { cdnLoader ->
                    Cdn(cdnLoader.provider, cdnLoader.name, false, false)
                }.associateBy { it.provider }
                // Each active CDN is matched to its previous entry by provider. If a provider
                // repeats within a list, associateBy keeps the last one.
                val activeCdns = cdnLoaderStats.activeCdnList.map { cdnLoader ->
                    val cdn = lastCdns?.get(cdnLoader.provider)
                    // Arguments are positional and must follow the constructor order. Several
                    // neighbouring parameters share a type (Int, Long or Double), so a swap would
                    // still compile and silently move values between JSON keys.
                    Cdn(
                        cdnLoader.provider,
                        cdnLoader.name,
                        cdnLoader.banned,
                        true,
                        cdnLoader.lastDownloadedOriginalSegmentURL,
                        when (cdnLoader.bannedCount - (cdn?.bannedCount ?: 0)) {
                            // Example: bannedCount 5 now and 3 last time gives 2, while 3 and 3
                            // gives null. A counter that went down, such as after a reset,
                            // produces a negative value, which is kept.
                            0 -> null
                            else -> cdnLoader.bannedCount - (cdn?.bannedCount ?: 0)
                        },
                        when (cdnLoader.unbannedCount - (cdn?.unbannedCount ?: 0)) {
                            0 -> null
                            else -> cdnLoader.unbannedCount - (cdn?.unbannedCount ?: 0)
                        },
                        when (cdnLoader.responseTimeMilliseconds - (cdn?.responseTimeMilliseconds
                            ?: 0L)) {
                            // Long totals follow the same pattern: 1500 ms now minus 1200 ms
                            // before sends 300.
                            0L -> null
                            else -> cdnLoader.responseTimeMilliseconds - (cdn?.responseTimeMilliseconds
                                ?: 0L)
                        },
                        when (cdnLoader.responseBodyBytes - (cdn?.responseBodyBytes ?: 0L)) {
                            0L -> null
                            else -> cdnLoader.responseBodyBytes - (cdn?.responseBodyBytes ?: 0L)
                        },
                        when (cdnLoader.responseCount - (cdn?.responseCount ?: 0)) {
                            0 -> null
                            else -> cdnLoader.responseCount - (cdn?.responseCount ?: 0)
                        },
                        when ((if (cdnLoader.responseCount == 0) 0.0 else cdnLoader.responseTimeMilliseconds.toDouble() / cdnLoader.responseCount) - (if (cdn != null) if (cdn.responseCount == 0) 0.0 else cdn.responseTimeMilliseconds.toDouble() / cdn.responseCount else 0.0)) {
                            // The average is the difference of two running averages, each being
                            // total time over total count. A count of 0 on either side gives 0.0
                            // instead of a division by zero. Example: 600 ms over 3 responses now
                            // (200.0) against 300 ms over 2 before (150.0) sends 50.0. An exact
                            // 0.0 difference becomes null.
                            0.0 -> null
                            else -> (if (cdnLoader.responseCount == 0) 0.0 else cdnLoader.responseTimeMilliseconds.toDouble() / cdnLoader.responseCount) - (if (cdn != null) if (cdn.responseCount == 0) 0.0 else cdn.responseTimeMilliseconds.toDouble() / cdn.responseCount else 0.0)
                        },
                        when (cdnLoader.videoResponseTimeMilliseconds - (cdn?.videoResponseTimeMilliseconds
                            ?: 0L)) {
                            0L -> null
                            else -> cdnLoader.videoResponseTimeMilliseconds - (cdn?.videoResponseTimeMilliseconds
                                ?: 0L)
                        },
                        when (cdnLoader.videoResponseBodyBytes - (cdn?.videoResponseBodyBytes ?: 0L)) {
                            0L -> null
                            else -> cdnLoader.videoResponseBodyBytes - (cdn?.videoResponseBodyBytes
                                ?: 0L)
                        },
                        when (cdnLoader.videoResponseCount - (cdn?.videoResponseCount ?: 0)) {
                            0 -> null
                            else -> cdnLoader.videoResponseCount - (cdn?.videoResponseCount ?: 0)
                        },
                        when (cdnLoader.cacheHitResponseCount - (cdn?.cacheHitResponseCount ?: 0)) {
                            0 -> null
                            else -> cdnLoader.cacheHitResponseCount - (cdn?.cacheHitResponseCount
                                ?: 0)
                        },
                        when (cdnLoader.cacheMissResponseCount - (cdn?.cacheMissResponseCount ?: 0)) {
                            0 -> null
                            else -> cdnLoader.cacheMissResponseCount - (cdn?.cacheMissResponseCount
                                ?: 0)
                        },
                        when (cdnLoader.errors - (cdn?.errors ?: 0)) {
                            // The bandwidth and latency values that follow are nullable in the
                            // stats. A null current value stays null without looking at the
                            // previous one. Otherwise a missing previous value counts as zero, and
                            // a zero difference becomes null.
                            0 -> null
                            else -> cdnLoader.errors - (cdn?.errors ?: 0)
                        },
                        cdnLoader.minimumBandwidthBitsPerSecond?.let { it - (cdn?.minimumBandwidthBitsPerSecond ?: 0.0) }
                            ?.let { if (it == 0.0) null else it },
                        cdnLoader.maximumBandwidthBitsPerSecond?.let { it - (cdn?.maximumBandwidthBitsPerSecond ?: 0.0) }
                            ?.let { if (it == 0.0) null else it },
                        cdnLoader.minimumLatencyMilliseconds?.let { it - (cdn?.minimumLatencyMilliseconds ?: 0L) }
                            ?.let { if (it == 0L) null else it },
                        cdnLoader.averageLatencyMilliseconds?.let {  it - (cdn?.averageLatencyMilliseconds ?: 0.0)}
                            ?.let { if (it == 0.0) null else it },
                        cdnLoader.maximumLatencyMilliseconds?.let {  it - (cdn?.maximumLatencyMilliseconds ?: 0L)}
                            ?.let { if (it == 0L) null else it }
                    )
                }.associateBy { it.provider }
                // Map plus keeps the right-hand entry for a duplicate key, so a provider listed
                // both as inactive and as active ends up with its active entry.
                return inactiveCdns + activeCdns
            }

        }

    }

    /**
     * P2P section of the ping. It has the same download, timing, bandwidth and latency keys as
     * Cdn, adds upload, peer and failure counters, and has no banned or active flags.
     */
    @JsonClass(generateAdapter = true)
    internal data class P2p(
        val provider: String,
        @Json(name = "profile_name") val name: String,
        @Json(name = "resource") val lastDownloadedVideoOriginalUrl: String? = null,
        @Json(name = "time") val responseTimeMilliseconds: Long? = null,
        @Json(name = "downloaded_bytes") val responseBodyBytes: Long? = null,
        @Json(name = "downloaded_chunks") val responseCount: Int? = null,
        @Json(name = "uploaded_time") val uploadedTimeMilliseconds: Long? = null,
        @Json(name = "uploaded_bytes") val uploadedBytes: Long? = null,
        @Json(name = "uploaded_chunks") val uploadedCount: Int? = null,
        @Json(name = "response_time") val averageResponseTimeMilliseconds: Double? = null,
        @Json(name = "video_time") val videoResponseTimeMilliseconds: Long? = null,
        @Json(name = "video_downloaded_bytes") val videoResponseBodyBytes: Long? = null,
        @Json(name = "video_downloaded_chunks") val videoResponseCount: Int? = null,
        @Json(name = "min_bandwidth") val minimumBandwidthBitsPerSecond: Double? = null,
        @Json(name = "max_bandwidth") val maximumBandwidthBitsPerSecond: Double? = null,
        @Json(name = "min_ping_time") val minimumLatencyMilliseconds: Long? = null,
        @Json(name = "avg_ping_time") val averageLatencyMilliseconds: Double? = null,
        @Json(name = "max_ping_time") val maximumLatencyMilliseconds: Long? = null,
        @Json(name = "active_peers") val activePeers: Int? = null,
        val peers: Int? = null,
        val errors: Int? = null,
        @Json(name = "missed_downloaded_chunks") val missedDownloadedChunks: Int? = null,
        @Json(name = "timeout_errors") val timeoutErrors: Int? = null,
        @Json(name = "other_errors") val otherErrors: Int? = null,
        @Json(name = "late_uploaded_chunks") val discardedUploadedChunks: Int? = null,
        @Json(name = "late_uploaded_bytes") val discardedUploadedBytes: Long? = null,
        @Json(name = "late_downloaded_bytes") val discardedDownloadedBytes: Long? = null
    ) {

        companion object Factory {

            /**
             * Diffs the current P2P stats against the previous ones field by field, using the same
             * rules as Cdn.fromList. A null previous snapshot means each field is diffed against
             * zero, and a zero change becomes null. Provider, name and the last segment URL are
             * copied unchanged.
             */
            fun from(lastP2pStats: BalancerStats.P2p?, p2pStats: BalancerStats.P2p): P2p {
                // Values are passed by position, so this list must stay in the constructor's
                // order. Some stats fields land under other names; for example, uploadedSegments
                // fills uploadedCount.
                return P2p(
                    p2pStats.provider,
                    p2pStats.name,
                    p2pStats.lastDownloadedOriginalSegmentURL,
                    when (p2pStats.responseTimeMilliseconds - (lastP2pStats?.responseTimeMilliseconds
                        ?: 0L)) {
                        0L -> null
                        else -> p2pStats.responseTimeMilliseconds - (lastP2pStats?.responseTimeMilliseconds
                            ?: 0L)
                    },
                    when (p2pStats.responseBodyBytes - (lastP2pStats?.responseBodyBytes ?: 0L)) {
                        0L -> null
                        else -> p2pStats.responseBodyBytes - (lastP2pStats?.responseBodyBytes ?: 0L)
                    },
                    when (p2pStats.responseCount - (lastP2pStats?.responseCount ?: 0)) {
                        0 -> null
                        else -> p2pStats.responseCount - (lastP2pStats?.responseCount ?: 0)
                    },
                    when (p2pStats.uploadedTimeMilliseconds - (lastP2pStats?.uploadedTimeMilliseconds
                        ?: 0L)) {
                        0L -> null
                        else -> p2pStats.uploadedTimeMilliseconds - (lastP2pStats?.uploadedTimeMilliseconds
                            ?: 0L)
                    },
                    when (p2pStats.uploadedBytes - (lastP2pStats?.uploadedBytes ?: 0L)) {
                        0L -> null
                        else -> p2pStats.uploadedBytes - (lastP2pStats?.uploadedBytes ?: 0L)
                    },
                    when (p2pStats.uploadedSegments - (lastP2pStats?.uploadedSegments ?: 0)) {
                        0 -> null
                        else -> p2pStats.uploadedSegments - (lastP2pStats?.uploadedSegments ?: 0)
                    },
                    when ((if (p2pStats.responseCount == 0) 0.0 else p2pStats.responseTimeMilliseconds.toDouble() / p2pStats.responseCount) - (if (lastP2pStats == null) 0.0 else if (lastP2pStats.responseCount == 0) 0.0 else lastP2pStats.responseTimeMilliseconds.toDouble() / lastP2pStats.responseCount)) {
                        // This is the same difference of running averages as in Cdn.fromList. A
                        // response count of 0 on either side contributes 0.0 instead of dividing.
                        0.0 -> null
                        else -> (if (p2pStats.responseCount == 0) 0.0 else p2pStats.responseTimeMilliseconds.toDouble() / p2pStats.responseCount) - (if (lastP2pStats == null) 0.0 else if (lastP2pStats.responseCount == 0) 0.0 else lastP2pStats.responseTimeMilliseconds.toDouble() / lastP2pStats.responseCount)
                    },
                    when (p2pStats.videoResponseTimeMilliseconds - (lastP2pStats?.videoResponseTimeMilliseconds
                        ?: 0L)) {
                        0L -> null
                        else -> p2pStats.videoResponseTimeMilliseconds - (lastP2pStats?.videoResponseTimeMilliseconds
                            ?: 0L)
                    },
                    when (p2pStats.videoResponseBodyBytes - (lastP2pStats?.videoResponseBodyBytes
                        ?: 0L)) {
                        0L -> null
                        else -> p2pStats.videoResponseBodyBytes - (lastP2pStats?.videoResponseBodyBytes
                            ?: 0L)
                    },
                    when (p2pStats.videoResponseCount - (lastP2pStats?.videoResponseCount ?: 0)) {
                        0 -> null
                        else -> p2pStats.videoResponseCount - (lastP2pStats?.videoResponseCount ?: 0)
                    },
                    p2pStats.minimumBandwidthBitsPerSecond?.let { it - (lastP2pStats?.minimumBandwidthBitsPerSecond ?: 0.0) }
                        ?.let { if (it == 0.0) null else it },
                    p2pStats.maximumBandwidthBitsPerSecond?.let { it - (lastP2pStats?.maximumBandwidthBitsPerSecond ?: 0.0) }
                        ?.let { if (it == 0.0) null else it },
                    p2pStats.minimumLatencyMilliseconds?.let { it - (lastP2pStats?.minimumLatencyMilliseconds ?: 0L) }
                        ?.let { if (it == 0L) null else it },
                    p2pStats.averageLatencyMilliseconds?.let {
                        // As with the other latency and bandwidth values, a null current value
                        // stays null. Otherwise the previous value, or 0.0 if it is missing, is
                        // subtracted, and an exact zero becomes null.
                        it - (lastP2pStats?.averageLatencyMilliseconds
                            ?: 0.0)
                    }
                        ?.let { if (it == 0.0) null else it },
                    p2pStats.maximumLatencyMilliseconds?.let { it - (lastP2pStats?.maximumLatencyMilliseconds ?: 0L) }
                        ?.let { if (it == 0L) null else it },
                    when (p2pStats.activePeers - (lastP2pStats?.activePeers ?: 0)) {
                        // Peer counts are also sent as changes: 4 active peers now and 4 before
                        // gives null, not 4.
                        0 -> null
                        else -> p2pStats.activePeers - (lastP2pStats?.activePeers ?: 0)
                    },
                    when (p2pStats.totalPeers - (lastP2pStats?.totalPeers ?: 0)) {
                        // totalPeers fills the peers key.
                        0 -> null
                        else -> p2pStats.totalPeers - (lastP2pStats?.totalPeers ?: 0)
                    },
                    when (p2pStats.failedRequests.total - (lastP2pStats?.failedRequests?.total
                        ?: 0)) {
                        // failedRequests.total fills errors. The absent, timeout and error
                        // counters below fill missedDownloadedChunks, timeoutErrors and
                        // otherErrors, in that order.
                        0 -> null
                        else -> p2pStats.failedRequests.total - (lastP2pStats?.failedRequests?.total
                            ?: 0)
                    },
                    when (p2pStats.failedRequests.absent - (lastP2pStats?.failedRequests?.absent
                        ?: 0)) {
                        0 -> null
                        else -> p2pStats.failedRequests.absent - (lastP2pStats?.failedRequests?.absent
                            ?: 0)
                    },
                    when (p2pStats.failedRequests.timeout - (lastP2pStats?.failedRequests?.timeout
                        ?: 0)) {
                        0 -> null
                        else -> p2pStats.failedRequests.timeout - (lastP2pStats?.failedRequests?.timeout
                            ?: 0)
                    },
                    when (p2pStats.failedRequests.error - (lastP2pStats?.failedRequests?.error
                        ?: 0)) {
                        0 -> null
                        else -> p2pStats.failedRequests.error - (lastP2pStats?.failedRequests?.error
                            ?: 0)
                    },
                    when (p2pStats.discardedUploadedSegment - (lastP2pStats?.discardedUploadedSegment
                        ?: 0)) {
                        // discardedUploadedSegment and the two discarded byte totals fill the
                        // three late_* keys.
                        0 -> null
                        else -> p2pStats.discardedUploadedSegment - (lastP2pStats?.discardedUploadedSegment
                            ?: 0)
                    },
                    when (p2pStats.discardedUploadedBytes - (lastP2pStats?.discardedUploadedBytes
                        ?: 0L)) {
                        0L -> null
                        else -> p2pStats.discardedUploadedBytes - (lastP2pStats?.discardedUploadedBytes
                            ?: 0L)
                    },
                    when (p2pStats.discardedDownloadedBytes - (lastP2pStats?.discardedDownloadedBytes
                        ?: 0L)) {
                        0L -> null
                        else -> p2pStats.discardedDownloadedBytes - (lastP2pStats?.discardedDownloadedBytes
                            ?: 0L)
                    }
                )
            }

        }

    }

    companion object Factory {

        /**
         * Builds a ping from the previous snapshot, or null when there is none, and the current
         * one. The CDN and P2P parts are diffed independently, each against its own part of the
         * previous snapshot.
         */
        fun from(lastBalancerStats: BalancerStats?, balancerStats: BalancerStats): BalancerPing {
            val cdns = Cdn.fromList(lastBalancerStats?.cdnStats, balancerStats.cdnStats)
            // The P2P block becomes null when it equals a P2p whose provider and name are both
            // "P2P" and whose every other field is null: no counter changed and no segment URL was
            // recorded. Data-class equality compares every constructor field. A different provider
            // or name, or any single non-null value, therefore keeps the whole block.
            val p2p = P2p.from(lastBalancerStats?.p2pStats, balancerStats.p2pStats)
                .let { if (it == P2p(
                    provider = "P2P",
                    name = "P2P",
                    lastDownloadedVideoOriginalUrl = null,
                    responseTimeMilliseconds = null,
                    responseBodyBytes = null,
                    responseCount = null,
                    uploadedTimeMilliseconds = null,
                    uploadedBytes = null,
                    uploadedCount = null,
                    averageResponseTimeMilliseconds = null,
                    videoResponseTimeMilliseconds = null,
                    videoResponseBodyBytes = null,
                    videoResponseCount = null,
                    minimumBandwidthBitsPerSecond = null,
                    maximumBandwidthBitsPerSecond = null,
                    minimumLatencyMilliseconds = null,
                    averageLatencyMilliseconds = null,
                    maximumLatencyMilliseconds = null,
                    activePeers = null,
                    peers = null,
                    errors = null,
                    missedDownloadedChunks = null,
                    timeoutErrors = null,
                    otherErrors = null,
                    discardedUploadedChunks = null,
                    discardedUploadedBytes = null,
                    discardedDownloadedBytes = null
                )) null else it }
            return BalancerPing(cdns, p2p)
        }

    }

}
