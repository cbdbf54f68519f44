/*
 * Outcome of one add-to-my-list request, holding the asset id and, on failure, the
 * RemoteApiException.
 */
package se.tv4.tv4play.ui.mobile.engineering

import se.tv4.tv4play.api.util.RemoteApiException

sealed class MyListResponse {
    data class AddToListSucceeded(val assetId: String) : MyListResponse()
    data class AddToListFailed(val assetId: String, val error: RemoteApiException) : MyListResponse()
}
