package se.tv4.tv4play.api.clientgateway

import java.util.Calendar
import java.util.Date
import se.tv4.tv4play.domain.model.content.channel.BasicChannel
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.EpgItem

interface ChannelApi {
    suspend fun getChannels(): List<Channel>
    /**
     * The channels of the channels page's channel panel; null when the page has none.
     */
    suspend fun getTableauChannels(): List<BasicChannel>?
    suspend fun getBasicChannel(channelId: String): BasicChannel?

    /**
     * The channel with its full broadcast day of EPG for date; null for an unknown channel.
     */
    suspend fun getChannelSchedule(channelId: String, date: Date): Channel?

    /**
     * Fetches a window around calendar, bounded by daysBefore and daysAfter.
     */
    suspend fun getEpgPeriodForChannel(channelId: String, fromDate: Calendar, daysBefore: Int, daysAfter: Int): List<EpgItem>
}
