/*
 * Shows one service message as a coloured banner on TV, with an icon, text, an optional URL with a
 * QR code, and a close or fallback button. Once the view exists, the fragment observes the shared
 * message LiveData and draws each emission through renderMessage. A null message hides the banner.
 * Each resume asks the view model to refresh. The view binding exists only between onCreateView
 * and onDestroyView.
 */
package se.tv4.tv4play.ui.tv.messages.banner

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import fi.welnevik.R
import kotlinx.coroutines.launch
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.domain.model.message.ServiceMessageLevel
import se.tv4.tv4play.domain.model.message.isFallback
import se.tv4.tv4play.ui.common.message.banner.MessageBannerViewModel
import se.tv4.tv4play.ui.common.util.AnimationUtils
import se.tv4.tv4play.ui.common.util.QrCodeFactory
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.player.voting.VotingActionClickListener
import se.tv4.tv4play.ui.tv.cdp.CdpFocusSearchHandler
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvMessageBannerBinding
import app.tv.clicks.DispatchingClickListener

/**
 * Implements FocusableFragment so navigation code can hand focus to the banner through
 * requestFocus.
 */
class TvMessageBannerFragment : Fragment(), FocusableFragment {

    /**
     * Koin's sharedViewModel scopes both view models to the host activity, so other fragments see
     * the same instances.
     */
    internal val messageBannerViewModel: MessageBannerViewModel by sharedViewModel()
    internal val tvHubViewModel: TvHubViewModel by sharedViewModel()

    /**
     * Every access goes through ?., so calls that arrive after the view is destroyed do nothing.
     */
    private var binding: FragmentTvMessageBannerBinding? = null

    /**
     * A null message only hides the layout and returns early, so icon, texts and buttons keep
     * whatever the previous message set.
     */
    internal fun renderMessage(message: ServiceMessage?) {
        if (message == null) {
            binding?.messageBannerLayout?.hide()
            return
        }

        // The focus-search handler is installed again on every non-null render, before the banner
        // is made visible.
        binding?.messageBannerLayout?.onInterceptFocusSearch = CdpFocusSearchHandler(this, 2)
        binding?.messageBannerLayout?.setVisible(true)

        val level = message.level
        // Both `when` expressions must cover every level, so a new level needs a colour here and
        // an icon below.
        binding?.messageBannerLayout?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                when (level) {
                    ServiceMessageLevel.ATTENTION -> R.color.state_attention
                    ServiceMessageLevel.SEVERE -> R.color.red_light
                }
            )
        )
        // Fallback messages ignore the level for the icon: they get a generic error icon tinted
        // black.
        if (message.isFallback) {
            binding?.messageIcon?.apply {
                setImageResource(R.drawable.ic_alert_error)
                setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
            }
        } else {
            binding?.messageIcon?.setImageResource(
                when (level) {
                    ServiceMessageLevel.ATTENTION -> R.drawable.ic_service_message_warning_24dp
                    ServiceMessageLevel.SEVERE -> R.drawable.ic_service_message_severe_24dp
                }
            )
        }
        binding?.messageText?.text = message.text
        binding?.urlText?.text = message.urlText
        val url = message.url
        // The link text shows only for a non-blank URL on a non-fallback message; for example, a
        // URL of " " hides it.
        binding?.urlText?.setVisible(!url.isNullOrBlank() && !message.isFallback)

        run {
            binding?.urlQrCode?.apply {
                // Clearing the bitmap keeps a QR code from an earlier message from staying on
                // screen.
                if (url.isNullOrBlank() || message.isFallback) {
                    setVisible(false)
                    setImageBitmap(null)
                } else {
                    // The QR code is built in a coroutine with width and height both taken from
                    // spacing_40 and drawn in black, then set and faded in.
                    lifecycleScope.launch {
                        val configuration = QrCodeFactory.Configuration(
                            this@TvMessageBannerFragment.resources.getDimensionPixelSize(R.dimen.spacing_40),
                            this@TvMessageBannerFragment.resources.getDimensionPixelSize(R.dimen.spacing_40),
                            Color.BLACK
                        )
                        val qrCode = QrCodeFactory.generateQrCode(url, configuration)
                        setImageBitmap(qrCode)
                        AnimationUtils.fadeIn(this@apply)
                    }
                }
            }
        }

        // A fallback message gets the fallback button; any other message gets the close button,
        // whose listener receives the message.
        if (message.isFallback) {
            binding?.fallbackButton?.apply {
                setVisible(true)
                setOnClickListener(VotingActionClickListener(this@TvMessageBannerFragment, 15))
            }
        } else {
            binding?.closeButton?.apply {
                setVisible(true)
                setOnClickListener(DispatchingClickListener(1, this@TvMessageBannerFragment, message))
            }
            // The fragment tag identifies the event, and a placeholder string is used when no tag
            // is set.
            tvHubViewModel.postFocusSearch(
                TvHubViewModel.FocusSearchEvent(
                    tag ?: "NO TAG PROVIDED",
                    FocusSearchDirection.DOWN
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tv_message_banner, container, false)
        // Binds to the view just inflated, so binding is non-null from here until onDestroyView.
        binding = FragmentTvMessageBannerBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view references once the view is gone.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // refresh is called from a coroutine, so the message is fetched again on every resume.
        lifecycleScope.launch {
            messageBannerViewModel.refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner starts hidden until the first non-null message arrives.
        binding?.messageBannerLayout?.hide()

        // Observing with viewLifecycleOwner removes the observer together with the view.
        messageBannerViewModel.messages.observe(viewLifecycleOwner, ::renderMessage)
    }

    override fun requestFocus() {
        // If we have a visible fallback button, it should be focused instead of the close button.
        binding?.fallbackButton?.apply {
            // Only a visible fallback button takes focus; otherwise focus goes to the close
            // button.
            if (visibility == View.VISIBLE) {
                requestFocus()
                return
            }
        }
        binding?.closeButton?.requestFocus()
    }
}
