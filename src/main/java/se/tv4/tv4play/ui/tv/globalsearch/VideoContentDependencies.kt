package se.tv4.tv4play.ui.tv.globalsearch

import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache

/**
 * What the VideoContentProvider needs to answer a global search, once the application is ready.
 */
data class VideoContentDependencies(
    val searchApi: SearchApi,
    val remoteConfigCache: RemoteConfigCache
)
