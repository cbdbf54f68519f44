/*
 * Renders notification centre messages as list rows, each with an optional image, a title, a body,
 * a label, an unread marker and a sent-day caption. New lists arrive through submitList. The
 * DiffUtil callback matches rows by message id and redraws a row only when the message no longer
 * equals its earlier version. Each ViewHolder looks up its child views once and carries the image
 * loader and a transparent drawable used when binding. Row taps go to the optional clickListener
 * that the owner sets.
 */
package se.tv4.tv4play.ui.mobile.myaccount.notifications

import android.graphics.drawable.ColorDrawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import java.util.Date
import se.tv4.tv4play.domain.model.notification.NotificationCenterMessage
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible

class NotificationCenterMessagesAdapter(
    private val imageLoader: ImageLoader
) : ListAdapter<NotificationCenterMessage, NotificationCenterMessagesAdapter.ViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<NotificationCenterMessage>() {
            override fun areItemsTheSame(oldItem: NotificationCenterMessage, newItem: NotificationCenterMessage): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: NotificationCenterMessage, newItem: NotificationCenterMessage): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Null means taps are ignored. The listener is read at click time, so setting it after binding
     * still takes effect.
     */
    var clickListener: ((NotificationCenterMessage) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_notification_center_message, parent, false),
            imageLoader
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = getItem(position)

        val imageView = holder.imageView
        val imgUrl = message.imgUrl
        // For a null, empty or whitespace-only URL the image view is hidden and no load is
        // started.
        if (imgUrl.isNullOrBlank()) {
            imageView.hide()
        } else {
            imageView.setVisible(true)
            // Load the image once the view has been measured
            imageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Until layout gives the view a non-zero width and height, the listener stays
                    // registered and keeps waiting. The first pass with a measured size removes
                    // the listener, so the load is requested only once, at the view's real pixel
                    // size.
                    if (imageView.measuredWidth > 0 &&
                        imageView.measuredHeight > 0
                    ) {
                        imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Both placeholder ends use the same transparent drawable, so the gradient
                        // placeholder draws nothing visible while the image loads.
                        holder.imageLoader.loadImageWithColorPlaceholders(
                            context = holder.itemView.context,
                            url = imgUrl,
                            target = imageView,
                            width = imageView.measuredWidth,
                            height = imageView.measuredHeight,
                            placeholderStartColor = holder.transparentDrawable,
                            placeholderEndColor = holder.transparentDrawable,
                            enableGradient = true,
                        )
                    }
                }
            })
        }

        holder.titleView.text = message.title
        // Body and label go through setTextOrHide, while the title is always set, even when empty.
        holder.bodyView.setTextOrHide(message.body)
        holder.labelView.setTextOrHide(message.label)
        // The unread marker is visible only for messages not yet read.
        holder.unreadIcon.setVisible(!message.isRead)

        // The value is passed to DateUtils.isToday, so it is treated as epoch milliseconds.
        val timestamp = message.sentTimestamp
        val isToday = DateUtils.isToday(timestamp)
        val resources = holder.rootView.context
        val day = when (isToday) {
            true -> resources.getString(R.string.time__today)
            false -> {
                // Adding one day tests for yesterday. A message sent at 23:00 yesterday plus 24
                // hours lands at 23:00 today, so it reads as yesterday. A message sent three days
                // ago plus 24 hours lands two days ago, so it falls through to the weekday name.
                val isYesterday = DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS)
                when (isYesterday) {
                    true -> resources.getString(R.string.time__yesterday)
                    false -> DateTimeUtils.weekdayFormat.value.format(Date(timestamp))
                }
            }
        }
        holder.sentDateView.text = day

        // The listener is replaced on every bind, so a recycled row always reports the message it
        // now shows.
        holder.rootView.setOnClickListener { clickListener?.invoke(message) }
    }

    class ViewHolder(
        root: View,
        val imageLoader: ImageLoader
    ) : RecyclerView.ViewHolder(root) {

        val rootView = root
        val titleView = root.findViewById<TextView>(R.id.title)
        val bodyView = root.findViewById<TextView>(R.id.body)
        val labelView = root.findViewById<TextView>(R.id.label)
        val imageView: ImageView = root.findViewById(R.id.image)
        val unreadIcon = root.findViewById<View>(R.id.icon_unread)
        val sentDateView = root.findViewById<TextView>(R.id.sent_date)
        /**
         * Built once per holder from the transparent colour resource, and reused for both
         * placeholder ends of every image load in that row.
         */
        val transparentDrawable = ColorDrawable(ContextCompat.getColor(root.context, R.color.transparent))
    }
}
