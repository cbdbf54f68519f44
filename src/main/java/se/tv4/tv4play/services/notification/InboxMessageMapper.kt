/*
 * Maps an Airship message-center message to the app's notification-center model. The core fields
 * come from the message itself, and the optional fields come from its string extras.
 */
package se.tv4.tv4play.services.notification

import android.net.Uri
import com.urbanairship.messagecenter.Message
import se.tv4.tv4play.domain.model.notification.NotificationCenterCardType
import se.tv4.tv4play.domain.model.notification.NotificationCenterMessage

/** An Airship inbox message as a notification center message; the optional fields come from its extras. */
fun Message.toInboxMessage(): NotificationCenterMessage {
    // An extra whose key is absent yields null for that field, so a message without extras still
    // maps.
    val extras = extrasMap
    // The card type is always DEFAULT here, and a deep link is parsed only when that extra is
    // present.
    return NotificationCenterMessage(
        id = messageId,
        assetId = extras["assetId"],
        title = title,
        imgUrl = extras["imageUrl"],
        body = extras["body"],
        titleImage = extras["titleImage"],
        label = extras["label"],
        isRead = isRead,
        deepLink = extras["deepLink"]?.let { Uri.parse(it) },
        sentTimestamp = sentDate.time,
        cardType = NotificationCenterCardType.DEFAULT,
        airshipBridgePushId = extras["airshipBridgePushId"]
    )
}
