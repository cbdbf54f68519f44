/*
 * Fetches channel data over GraphQL through the injected ApolloClient and maps the generated query
 * results into domain models. Each method runs one query and rethrows any ApolloException as the
 * result of toRemoteApiException. It then unwraps the response data and passes the nested
 * fragments to mapper functions. Methods with nullable return types return null when the expected
 * node is absent. The class holds no state besides the client.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.ChannelApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.createUpsell
import se.tv4.tv4play.api.clientgateway.impl.mappers.toBasicChannel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toChannel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toChannelType
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEpgItem
import se.tv4.tv4play.api.clientgateway.impl.mappers.toImageImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toImageWithMeta
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.channel.BasicChannel
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.gatewayapi.graphql.BasicChannelQuery
import se.tv4.tv4play.gatewayapi.graphql.ChannelQuery
import se.tv4.tv4play.gatewayapi.graphql.ChannelsQuery
import se.tv4.tv4play.gatewayapi.graphql.EpgForDatePeriodQuery
import se.tv4.tv4play.gatewayapi.graphql.TableauChannelsQuery
import java.util.Calendar
import java.util.Date

class ChannelApiImpl(private val apolloClient: ApolloClient) : ChannelApi {

    /**
     * The date is sent as epoch milliseconds taken from date.time.
     */
    override suspend fun getChannelSchedule(channelId: String, date: Date): Channel? {
        val result = try {
            apolloClient.query(
                ChannelQuery(
                    channelId = channelId,
                    date = date.time,
                ),
            )
                .execute()
        } catch (e: ApolloException) {
            // Callers receive the converted exception instead of Apollo's own exception type.
            throw e.toRemoteApiException()
        }
        // A missing channel node yields null rather than an exception.
        val channelData = result.unwrapData().channel ?: return null
        // Builds Channel field by field from the full-day EPG fragment instead of using toChannel.
        // The logo may be absent, while the 16x9 banner is read without a null check. When upsell
        // is missing, all three upsell arguments are null.
        return channelData.fullDayEpgChannel.run {
            Channel(
                id = id,
                title = title,
                tagline = tagline,
                description = description,
                type = type.toChannelType(),
                hasAccess = access.hasAccess,
                logo = images.logo?.image?.toImageImpl(),
                banner = images.main16x9.imageWithMeta.toImageWithMeta(),
                epgItems = epg.map { it.epgItem.toEpgItem() },
                upsell = createUpsell(upsell?.tierName, upsell?.tierId, upsell?.labelText),
            )
        }
    }

    override suspend fun getBasicChannel(channelId: String): BasicChannel? {
        val result = try {
            apolloClient.query(BasicChannelQuery(channelId))
                .execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        val channelData = result.unwrapData().channel ?: return null
        // The channel is read through its onChannel inline fragment before being mapped to a
        // BasicChannel.
        val basicChannel = channelData.onChannel.basicChannel
        return basicChannel.toBasicChannel()
    }

    override suspend fun getEpgPeriodForChannel(
        channelId: String,
        fromDate: Calendar,
        daysBefore: Int,
        daysAfter: Int,
    ): List<EpgItem> {
        val data = try {
            // The Calendar is cloned because add mutates it in place, which would otherwise shift
            // the caller's fromDate. For example, fromDate on the 10th with daysBefore 2 and
            // daysAfter 3 gives a window from the 8th to the 13th at the same time of day.
            // Calendar rolls the month when needed.
            val startTime = (fromDate.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, -daysBefore)
            }
            val endTime = (fromDate.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, daysAfter)
            }
            // The bounds are passed as epoch milliseconds: the Calendar's Date, then that Date's
            // millis.
            apolloClient.query(
                EpgForDatePeriodQuery(
                    channelId = channelId,
                    from = startTime.time.time,
                    to = endTime.time.time,
                ),
            )
                .execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        return data.unwrapData().epg.map { it.epgItem.toEpgItem() }
    }

    override suspend fun getChannels(): List<Channel> {
        val data = try {
            apolloClient.query(ChannelsQuery()).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        return data.unwrapData().channels.map { it.channel.toChannel() }
    }

    override suspend fun getTableauChannels(): List<BasicChannel>? {
        val data = try {
            apolloClient.query(TableauChannelsQuery()).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        // Takes the first panel whose __typename is "ChannelPanel". A missing page, content,
        // matching panel or items list returns null. This is distinct from an empty list, which
        // comes back when the panel exists but has no items.
        val channels = data.unwrapData().page
            ?.content?.panels
            ?.firstOrNull { it?.__typename == "ChannelPanel" }
            ?.onChannelPanel
            ?.content
            ?.items
            ?: return null
        return channels.map { it.channel.basicChannel.toBasicChannel() }
    }
}
