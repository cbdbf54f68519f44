package se.tv4.tv4play.api.clientgateway

import java.util.Calendar
import java.util.Date

interface ChannelApi {
    suspend fun getChannels(): List<ChannelGatewayDto>
    suspend fun getChannelGroups(): List<ChannelGroupGatewayDto>
    suspend fun getChannel(id: String): ChannelGatewayDto

    suspend fun getChannelSchedule(channelId: String, date: Date): EpgGatewayDto

    /**
     * Fetches a window around calendar, bounded by daysBefore and daysAfter.
     */
    suspend fun getChannelEpgWindow(id: String, calendar: Calendar, daysBefore: Int, daysAfter: Int): EpgWindowGatewayDto
}
