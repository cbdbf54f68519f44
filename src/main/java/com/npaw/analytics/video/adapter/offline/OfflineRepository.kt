/*
 * Declares the contract for offline request storage: deciding whether to keep a request, storing
 * it by a suspending call, then listing, counting and removing stored requests.
 */
package com.npaw.analytics.video.adapter.offline

import com.npaw.analytics.core.data.RequestData

internal interface OfflineRepository {
    fun shouldStoreRequest(requestData: RequestData): Boolean
    /**
     * Suspending, so it must be called from a coroutine or another suspend function.
     */
    suspend fun storeRequest(requestData: RequestData): Boolean
    val allOfflineRequest: List<RequestData>
    val isOfflineEnabled: Boolean
    fun countOfflineRequests(): Int
    fun removeOfflineRequest(requestData: RequestData)
}
