/*
 * Holds a notification channel's name and description string-resource ids and its id, with
 * importance fixed at the default level for every subclass; the secondary constructor is the only
 * place the three vals get their values.
 */
package se.tv4.tv4play.services.notification

import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat

abstract class ChannelModel {
    @StringRes
    val nameResId: Int

    @StringRes
    val descriptionResId: Int
    val importance = NotificationManagerCompat.IMPORTANCE_DEFAULT
    val channelId: String

    constructor(nameResId: Int, descriptionResId: Int, channelId: String) {
        this.nameResId = nameResId
        this.descriptionResId = descriptionResId
        this.channelId = channelId
    }
}
