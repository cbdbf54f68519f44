/*
 * Holds one notification-center entry: identifiers, optional display texts and images, read state,
 * deep link, send time and card type.
 */
package se.tv4.tv4play.domain.model.notification

import android.net.Uri

data class NotificationCenterMessage(
    val id: String,
    val assetId: String?,
    val title: String?,
    val imgUrl: String?,
    val body: String?,
    val titleImage: String?,
    val label: String?,
    val isRead: Boolean,
    val deepLink: Uri?,
    val sentTimestamp: Long,
    val cardType: NotificationCenterCardType,
    val airshipBridgePushId: String?
)
