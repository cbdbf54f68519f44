/*
 * Rebuilds a ModalMessage from the argument bundle that createInstance fills with the message's
 * five fields, then shows its text, loads its url in a WebView, and offers a close button. The
 * view model is shared with the host activity, so a close marks the message as shown through the
 * same BaseTvHubViewModel that loaded it, and then the activity finishes. A blocking message hides
 * the button, so it cannot be dismissed from here.
 */
package se.tv4.tv4play.ui.tv.messages.modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.message.ModalMessage
import java.util.Calendar

/**
 * Shows a modal service message on the TV hub: its text, its page and a close button. A blocking
 * message has no close button.
 */
class MessageModalFragment : Fragment() {

    /**
     * Scoped to the host activity, not this fragment.
     */
    private val viewModel: BaseTvHubViewModel by sharedViewModel()

    /**
     * Built on first use in onViewCreated. requireArguments throws unless arguments were set, as
     * createInstance does.
     */
    private val message: ModalMessage by lazy {
        val args = requireArguments()
        ModalMessage(
            created = args.getSerializable(ARG_CREATED) as Calendar,
            message = args.getString(ARG_MESSAGE).orEmpty(),
            url = args.getString(ARG_URL).orEmpty(),
            isBlocking = args.getBoolean(ARG_BLOCKING),
            appliesToNonGoogleDevice = args.getBoolean(ARG_NON_GOOGLE),
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tv4play_modal_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.messageTitle).text = message.message
        view.findViewById<WebView>(R.id.messageWebView).loadUrl(message.url)
        view.findViewById<Button>(R.id.closeButton).apply {
            visibility = if (message.isBlocking) View.GONE else View.VISIBLE
            setOnClickListener {
                // Recorded before the activity finishes, so that the message counts as shown.
                viewModel.messageShown(message)
                requireActivity().finish()
            }
            // Puts D-pad focus on the close button when the view opens.
            requestFocus()
        }
    }

    companion object {
        private const val ARG_CREATED = "created"
        private const val ARG_MESSAGE = "message"
        private const val ARG_URL = "url"
        private const val ARG_BLOCKING = "isBlocking"
        private const val ARG_NON_GOOGLE = "appliesToNonGoogleDevice"

        /**
         * Each key written here must match the one read in message.
         */
        fun createInstance(message: ModalMessage): MessageModalFragment =
            MessageModalFragment().apply {
                arguments = bundleOf(
                    ARG_CREATED to message.created,
                    ARG_MESSAGE to message.message,
                    ARG_URL to message.url,
                    ARG_BLOCKING to message.isBlocking,
                    ARG_NON_GOOGLE to message.appliesToNonGoogleDevice,
                )
            }
    }
}
