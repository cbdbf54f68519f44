/*
 * Decides which outgoing requests are saved to a local database instead of being sent. An
 * in-memory list tracks the views in offline mode. A view enters that mode when a START or INIT is
 * stored for it and leaves it once its STOP is saved. Saved requests are counted, read and deleted
 * through the same database helper.
 */
package com.npaw.analytics.core.nqs.offline

import com.npaw.UnifiedPlugin
import com.npaw.analytics.core.data.RequestData
import com.npaw.analytics.core.nqs.Services
import com.npaw.analytics.video.adapter.offline.OfflineRepository
import com.npaw.analytics.video.adapter.persistance.RequestDataOpenHelper
import com.npaw.extensions.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OfflineRepositoryImpl(private val unifiedPlugin: UnifiedPlugin): OfflineRepository {
    private val db = RequestDataOpenHelper(unifiedPlugin.core.context)
    /**
     * Holds view ids now in offline mode and lives only in memory. An ArrayList allows duplicates,
     * so storeRequest checks membership before adding.
     */
    private val offlineViewsList = ArrayList<Long>()

    private fun isStartersServices(event: String) = (event == Services.START || event == Services.INIT)
    private fun isViewOfflineMode(view: Long) = offlineViewsList.contains(view)
    private fun removeViewOfflineMode(view: Long) {
        offlineViewsList.remove(view)
    }
    private fun setViewOfflineMode(view: Long) {
        offlineViewsList.add(view)
    }

    override fun countOfflineRequests(): Int {
        return db.countViews()
    }

    override val allOfflineRequest: List<RequestData>
        get() = db.getAllOfflineViews()

    override val isOfflineEnabled: Boolean
        get() = unifiedPlugin.analyticsOptions.isOffline

    override fun removeOfflineRequest(requestData: RequestData) {
        requestData.viewId?.let { db.deleteRequestsByViewId(it.toLong()) }
    }

    override fun shouldStoreRequest(requestData: RequestData): Boolean {
        return requestData.viewId?.let {
            // With offline mode disabled, a view whose START was stored earlier still returns
            // true. A null viewId returns false.
            isViewOfflineMode(it) || (isOfflineEnabled && isStartersServices(requestData.event))
        } ?: false
    }

    override suspend fun storeRequest(requestData: RequestData): Boolean {
        return requestData.viewId?.let {
            // isOfflineEnabled is not checked here, so any START or INIT passed in marks its view
            // offline.
            if (isStartersServices(requestData.event) && !isViewOfflineMode(it)) setViewOfflineMode(it)

            if (isViewOfflineMode(it) && requestData.event != Services.PING && requestData.event != Services.OFFLINE_EVENTS) {
                return withContext(Dispatchers.IO) {
                    db.saveRequest(requestData)
                    Log.core.info("storeRequest $requestData")

                    // The STOP is removed only after it is saved, so later requests for that view
                    // are no longer kept.
                    if (requestData.event == Services.STOP) removeViewOfflineMode(it)
                    return@withContext true
                }
            }

            return@let false
        } ?: false
    }
}
