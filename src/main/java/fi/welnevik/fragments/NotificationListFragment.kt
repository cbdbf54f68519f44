/*
 * Builds the list once in onCreateView from the ServiceMessage list that newInstance wrapped with
 * Parceler into the arguments: one inflated row per message with its title and plain text, and an
 * empty-state view shown only when there are no messages. The dismiss listener is a public
 * property set from outside and read only when a row is tapped.
 */
package fi.welnevik.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import fi.welnevik.R
import fi.welnevik.dialogs.NotificationCenterDialogFragment
import fi.welnevik.domain.ServiceMessage
import fi.welnevik.domain.Target
import fi.welnevik.util.UriScheme
import org.parceler.Parcels

/**
 * The notification center's service messages, each marked seen once listed; a message with a target opens it and
 * closes the center through the dismiss listener.
 */
class NotificationListFragment : Fragment() {
    var dismissListener: NotificationCenterDialogFragment.DismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.notification_list, container, false)
        // A null result becomes an empty list, so the empty-state view shows.
        val messages = Parcels.unwrap<List<ServiceMessage>>(arguments?.getParcelable<Parcelable>(ARG_MESSAGES)).orEmpty()
        val items = view.findViewById<LinearLayout>(R.id.notification_list_items)
        for (message in messages) {
            // attachToRoot is false so the row can be added by addView below; true would attach it
            // and return the parent instead.
            val item = inflater.inflate(R.layout.notification_list_item, items, false)
            item.findViewById<TextView>(R.id.notification_title).text = message.title
            item.findViewById<TextView>(R.id.notification_text).text = message.plainText
            // Rows without a target get no click listener.
            message.target?.let { target -> item.setOnClickListener { openTarget(target) } }
            items.addView(item)
            message.userHasSeenThisServiceMessage(inflater.context)
        }
        view.findViewById<View>(R.id.notification_list_empty).isVisible = messages.isEmpty()
        return view
    }

    private fun openTarget(target: Target) {
        UriScheme.openTarget(requireActivity(), target)
        // With no listener set the target still opens but the center stays up.
        dismissListener?.onDismiss()
    }

    companion object {
        private const val ARG_MESSAGES = "servicemessage_list"

        @JvmStatic
        fun newInstance(messages: List<ServiceMessage>) =
            NotificationListFragment().apply { arguments = bundleOf(ARG_MESSAGES to Parcels.wrap(messages)) }
    }
}
