package se.tv4.tv4play.services.remoteconfig

/**
 * A throttled call also returns true, reporting the earlier successful load.
 */
interface LoadRemoteConfigAction {
    /**
     * Loads remote config. Concurrent calls await the active fetch, and calls shortly after a successful fetch return without fetching again, to prevent redundant api calls.
     * @return True if remote config was successfully loaded. False if fetch failed, in which case the config may be stale.
     */
    suspend operator fun invoke(): Boolean
}
