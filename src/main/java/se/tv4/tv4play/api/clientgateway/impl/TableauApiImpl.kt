/*
 * Asks the gateway for the tableau between two dates, limited to sport event items, and maps each
 * result to a sport event. The dates travel as epoch milliseconds. Apollo failures are rethrown as
 * the remote API exception, and items without a sport event fragment are skipped.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import java.util.Date

import kotlin.collections.listOf

import se.tv4.tv4play.api.clientgateway.TableauApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventImpl
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.sport.SportEventImpl
import se.tv4.tv4play.gatewayapi.graphql.SportTableauQuery
import se.tv4.tv4play.gatewayapi.graphql.type.TableauInput
import se.tv4.tv4play.gatewayapi.graphql.type.TableauItemTypes

internal class TableauApiImpl(
    private val apolloClient: ApolloClient,
) : TableauApi {

    override suspend fun getTableau(from: Date, to: Date): List<SportEventImpl> {
        val response = try {
            // Date.time gives milliseconds since the epoch, so both bounds are sent as plain
            // millisecond numbers.
            val query = SportTableauQuery(
                input = TableauInput(
                    from = from.time,
                    to = to.time,
                    types = listOf(TableauItemTypes.SPORT_EVENT),
                ),
            )
            apolloClient.query(query).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        // Results keep the gateway's order, and an empty list comes back when no item carries a
        // sport event.
        return response.unwrapData().tableau.mapNotNull {
            it.onTableauSportItem?.sportEvent?.sportEvent?.toSportEventImpl()
        }
    }
}
