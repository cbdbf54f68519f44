/*
 * Keeps GraphQL call records in memory: graphCalls is a plain mutable ArrayList of Response
 * values, each holding the operation name, query text, response text and creation time.
 */
package se.tv4.tv4play.ui.mobile.engineering.graphcall

import android.app.Application
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import java.util.Calendar

class EngineeringGraphCallLogService(
    context: Application,
    val engineeringSettingsStore: EngineeringSettingsStore
) {

    val graphCalls = ArrayList<EngineeringGraphCallLogService.Response>()

    data class Response(
        val operationName: String,
        val operationQuery: String,
        val response: String,
        val createdAt: Calendar
    )

}
