package se.tv4.tv4play.ui.mobile.myaccount.notifications

import com.urbanairship.messagecenter.Inbox

/** Marks every message of the inbox read; Airship's inbox marks read only the messages it is given. */
internal fun Inbox.markAllMessagesRead(): Unit = markMessagesRead(getMessages(null).map { it.messageId }.toSet())
