/*
 * Shows a dismissable service-message banner whose content comes from a Koin-provided view model's
 * observable messages. The view binding exists only from onCreateView to onDestroyView.
 * onViewCreated hides the container and subscribes renderMessage to the messages, and each
 * onResume asks the view model to refresh. renderMessage colours the container and chooses the
 * icon by message level, builds the text with an optional link, wires the close button and then
 * shows the container.
 */
package se.tv4.tv4play.ui.mobile.message.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import androidx.core.content.ContextCompat
import app.clicks.SwitchClickListener
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.domain.model.message.ServiceMessageLevel
import se.tv4.tv4play.ui.common.message.banner.MessageBannerViewModel
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.FragmentMessageBannerBinding

class MessageBannerFragment : Fragment() {

    internal val viewModel: MessageBannerViewModel by viewModel()

    /**
     * The binding is non-null only while the view exists, so keeping it past onDestroyView would
     * hold on to a destroyed view hierarchy.
     */
    private var binding: FragmentMessageBannerBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_message_banner, container, false)

        binding = FragmentMessageBannerBinding.bind(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onResume() {
        super.onResume()

        // The coroutine belongs to the fragment's lifecycle scope, so it is cancelled when the
        // fragment is destroyed. Because it runs on every resume, messages are fetched again each
        // time the screen returns.
        lifecycleScope.launch {
            viewModel.refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Hidden until the first message arrives.
        binding?.container?.hide()

        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // renderMessage is not called after the binding is cleared.
        viewModel.messages.observe(viewLifecycleOwner, ::renderMessage)
    }

    /**
     * A null message hides the banner. The link text, when the message has a URL, is appended to
     * the message text and opens the URL in the web view.
     */
    private fun renderMessage(message: ServiceMessage?) {
        // This guards against an update that arrives while no view binding is held.
        val binding = binding ?: return
        if (message == null) {
            binding.container.hide()
            return
        }
        binding.container.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                when (message.level) {
                    ServiceMessageLevel.ATTENTION -> R.color.state_attention
                    ServiceMessageLevel.SEVERE -> R.color.red_light
                }
            )
        )
        binding.messageIcon.setImageResource(
            when (message.level) {
                ServiceMessageLevel.ATTENTION -> R.drawable.ic_service_message_warning_24dp
                ServiceMessageLevel.SEVERE -> R.drawable.ic_service_message_severe_24dp
            }
        )
        val url = message.url
        val urlText = message.urlText
        // The link appears only when both the URL and its text are non-blank. For example, a URL
        // with a blank link text shows just the plain message.
        binding.messageText.text = if (url.isNullOrBlank() || urlText.isNullOrBlank()) {
            message.text
        } else {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the clickable span from spreading to text inserted at
            // either edge of the link text.
            SpannableStringBuilder(message.text).append(" ")
                .append(urlText, UrlClickableSpan(this, url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without this movement method, taps never reach the clickable span. It is also set when
        // the text is plain.
        binding.messageText.movementMethod = LinkMovementMethod.getInstance()
        binding.closeButton.setOnClickListener(SwitchClickListener(7, binding, this, message))
        binding.container.show()
    }
}
