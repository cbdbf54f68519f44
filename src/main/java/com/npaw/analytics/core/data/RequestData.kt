package com.npaw.analytics.core.data

/**
 * A data class representing a request.
 *
 * @property params The request parameters
 * @property body The request body (nullable)
 * @property event The event name
 * @property unixTime The time the request was initiated
 * @property retryCount The number of retries for the request
 * @property onSuccessCallback Optional callback executed upon successful request completion
 * @property onFailCallback Optional callback executed upon request failure
 */
internal data class RequestData(
    val params: Map<String, String>,
    val body: String?,
    val event: String,
    val unixTime: Long = System.currentTimeMillis(),
    val retryCount: Int = 0,
    val onSuccessCallback: () -> Unit = {},
    val onFailCallback: () -> Unit = {}
) {
    // Takes the text after the last underscore of the "code" parameter: "abc_42" gives 42. With no
    // underscore the whole value is parsed. It is null when "code" is missing or not numeric.
    val viewId: Long?
        get() = params["code"]?.split("_")?.last()?.toLongOrNull()
}
