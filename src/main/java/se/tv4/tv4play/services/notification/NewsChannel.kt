/*
 * Defines the news notification channel as a ChannelModel subclass whose companion holds one
 * shared instance with the channel id news_channel, so callers reuse that instance.
 */
package se.tv4.tv4play.services.notification

import androidx.annotation.StringRes
import fi.welnevik.R

class NewsChannel(
    @StringRes nameResId: Int,
    @StringRes descriptionResId: Int,
    channelId: String,
) : ChannelModel(nameResId, descriptionResId, channelId) {
    companion object {
        val instance = NewsChannel(
            nameResId = R.string.news_channel_name,
            descriptionResId = R.string.news_channel_name,
            channelId = "news_channel",
        )
    }
}
