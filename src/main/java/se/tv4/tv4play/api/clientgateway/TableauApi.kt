/*
 * Declares fetching sport events for a span given by start and end dates.
 */
package se.tv4.tv4play.api.clientgateway

import java.util.Date
import se.tv4.tv4play.domain.model.content.sport.SportEventImpl

interface TableauApi {
    suspend fun getTableau(startDate: Date, endDate: Date): List<SportEventImpl>
}
