/*
 * Runs after each HTTP call of the Apollo client. It pairs the response body with the request's
 * operation name and query and appends the record to the shared list of the log service.
 */
package se.tv4.tv4play.ui.mobile.engineering.graphcall

import com.apollographql.apollo3.api.http.HttpRequest
import com.apollographql.apollo3.api.http.HttpResponse
import com.apollographql.apollo3.network.http.HttpInterceptor
import com.apollographql.apollo3.network.http.HttpInterceptorChain
import java.util.Calendar
import okio.Buffer
import org.json.JSONObject

/**
 * Adds each GraphQL call of the app's Apollo client, with its answer as sent, to the log that the engineering call
 * list shows.
 */
class EngineeringGraphCallInterceptor(private val logService: EngineeringGraphCallLogService) : HttpInterceptor {
    override suspend fun intercept(request: HttpRequest, chain: HttpInterceptorChain): HttpResponse {
        val response = chain.proceed(request)
        // A response without a body is passed back as-is and is not logged. Reading the body
        // consumes it, which is why the response is rebuilt at the end.
        val body = response.body?.readByteString() ?: return response
        val sent = Buffer().also { request.body?.writeTo(it) }.readUtf8()
        // The operation name comes from the header when present. Otherwise it is the JSON
        // operationName, and empty when the body is not JSON. If the body is JSON but has no query
        // field, optString yields an empty query.
        val name = request.headers.firstOrNull { it.name.equals("X-APOLLO-OPERATION-NAME", ignoreCase = true) }?.value
        val json = runCatching { JSONObject(sent) }.getOrNull()
        val call = EngineeringGraphCallLogService.Response(
            name ?: json?.optString("operationName").orEmpty(),
            json?.optString("query") ?: sent,
            body.utf8(),
            Calendar.getInstance()
        )
        // Interceptor calls can run at the same time on different coroutines, so appends lock the
        // list. Readers of graphCalls need to lock it too.
        synchronized(logService.graphCalls) { logService.graphCalls.add(call) }
        // The rebuilt response keeps the status and headers and carries the bytes already read, so
        // the caller gets the same body the log recorded.
        return HttpResponse.Builder(response.statusCode).headers(response.headers).body(body).build()
    }
}
