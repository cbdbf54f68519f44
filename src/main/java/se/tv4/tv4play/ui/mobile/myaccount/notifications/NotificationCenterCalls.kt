package se.tv4.tv4play.ui.mobile.myaccount.notifications

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.urbanairship.messagecenter.Inbox
import io.reactivex.Observable
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.notification.AirshipInboxService

/**
 * [ImageLoader.loadImageWithColorPlaceholders] under the names the notification cells use: the left
 * and right placeholders are the start and end colours, and the last flag is handed on as the
 * loader's last flag.
 */
internal fun ImageLoader.loadImageWithColorPlaceholders(
    context: Context,
    imgUrl: String?,
    imageView: ImageView,
    imageWidth: Int,
    imageHeight: Int,
    placeholderLeft: ColorDrawable?,
    placeholderRight: ColorDrawable?,
    scaleTypeCenterCrop: Boolean,
): Unit = loadImageWithColorPlaceholders(context, imgUrl, imageView, imageWidth, imageHeight, placeholderLeft, placeholderRight, scaleTypeCenterCrop)

/** Every change of the inbox's messages. */
internal val AirshipInboxService.inboxUpdates: Observable<Inbox>
    get() = messageUpdates

/** Marks every message of the inbox read. */
internal fun Inbox.markAllMessagesRead(): Unit = markMessagesRead(getMessages(null).map { it.messageId }.toSet())
