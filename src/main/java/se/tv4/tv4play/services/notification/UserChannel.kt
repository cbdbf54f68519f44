/*
 * Defines the user notification channel as a ChannelModel subclass whose companion holds one
 * shared instance with the channel id user_channel, so callers reuse that instance.
 */
package se.tv4.tv4play.services.notification

import androidx.annotation.StringRes
import fi.welnevik.R

class UserChannel(
    @StringRes nameResId: Int,
    @StringRes descriptionResId: Int,
    channelId: String,
) : ChannelModel(nameResId, descriptionResId, channelId) {
    companion object {
        val instance = UserChannel(
            nameResId = R.string.user_channel_name,
            descriptionResId = R.string.user_channel_name,
            channelId = "user_channel",
        )
    }
}
