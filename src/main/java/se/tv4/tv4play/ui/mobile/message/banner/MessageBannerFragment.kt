package se.tv4.tv4play.ui.mobile.message.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.urbanairship.b_2
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.common.message.banner.MessageBannerViewModel
import se.tv4.tv4play.ui.common.widgets.view.prepareView
import se.tv4.tv4playtab.databinding.FragmentMessageBannerBinding

class MessageBannerFragment : Fragment() {

    internal val viewModel: MessageBannerViewModel by viewModel()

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

        // Dropping the binding stops the fragment from holding the destroyed view. It stays null
        // until the next onCreateView.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Refreshing on every resume reloads messages each time the screen comes back into view.
        lifecycleScope.launch {
            viewModel.refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.root?.let { prepareView(it) }

        // Tying the observer to viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.messages.observe(viewLifecycleOwner, b_2(this, 23)::invoke)
    }
}
