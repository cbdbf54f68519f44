/*
 * Shows details for one programme guide entry of a channel in a bottom sheet. The entry comes
 * either from a config passed in the arguments or from the channel held in the shared tableau view
 * model at a given index. onViewCreated reads the arguments and binds the resulting config into
 * the child content fragment. It also wires the close and left/right stepping buttons, tracks an
 * overlay page event, and after first layout sets the sheet's peek height. Stepping changes
 * epgItemIndex and then calls updateContentFragment, which rebuilds the config from the view
 * model's current state.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.channels.ChannelSelectedEpgContentFragment
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel
import se.tv4.tv4play.ui.common.channels.createChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.widgets.view.invisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.FragmentChannelMoreInfoMobileBinding

class ChannelMoreInfoFragmentMobile : BottomSheetDialogFragment() {

    companion object {
        /**
         * When this key is absent or holds -1, the config argument is used instead and the
         * stepping buttons are hidden.
         */
        const val ARG_KEY_EPG_ITEM_INDEX = "se.tv4.tv4play.bundle.ARG_KEY_EPG_ITEM_INDEX"
        const val ARG_KEY_CONFIG = "se.tv4.tv4play.bundle.ARG_KEY_CONFIG"
    }

    override fun getTheme() = R.style.Tv4_BottomSheetDialogTheme

    /**
     * The sheet starts fully expanded rather than at its peek height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), R.style.Tv4_BottomSheetDialogTheme).apply {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    private val trackingManager: TrackingManager by inject()

    private val viewModel: ChannelsTableauViewModel by sharedViewModel()

    /**
     * Index into the channel's epgItems of the entry currently shown; -1 means a standalone config
     * with no stepping.
     */
    internal var epgItemIndex = -1

    /**
     * Set only on the view model path; the right button is disabled when epgItemIndex equals it.
     */
    internal var lastEpgIndex = -1

    /**
     * Nullable so onDestroyView can drop the view; later uses go through ?. and do nothing once it
     * is null.
     */
    private var binding: FragmentChannelMoreInfoMobileBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentChannelMoreInfoMobileBinding.inflate(
            inflater,
            container,
            false
        ).let {
            binding = it
            it.root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        // Missing arguments and a missing key both yield -1.
        epgItemIndex = args?.getInt(ARG_KEY_EPG_ITEM_INDEX, -1) ?: -1
        // If neither a config nor a channel is available, the early return leaves the content
        // unbound, the buttons unwired and no event tracked.
        val config = if (epgItemIndex == -1) {
            args?.getParcelable<ChannelMoreInfoConfig>(ARG_KEY_CONFIG) ?: return
        } else {
            // The cast expects the live value to be a TableauListState; a null channel returns
            // early.
            val channelTableauItem =
                (viewModel.tableauListStateLive.value as ChannelsTableauViewModel.TableauListState).channel ?: return
            lastEpgIndex = channelTableauItem.epgItems.lastIndex
            // For example, index 2 of five items gives lastEpgIndex 4, so both buttons start
            // enabled.
            val epgItem = channelTableauItem.epgItems[epgItemIndex]
            createChannelMoreInfoConfig(
                epgItem,
                requireContext(),
                channelTableauItem.id,
                channelTableauItem.logo?.url,
                channelTableauItem.upsell?.tierName,
                channelTableauItem.isLive
            )
        }

        // The content fragment must already exist in the layout under content_fragment, since the
        // cast is not null-checked.
        val contentFragment =
            childFragmentManager.findFragmentById(R.id.content_fragment) as ChannelSelectedEpgContentFragment
        contentFragment.bindConfig(config)
        binding?.let { binding ->
            binding.closeButton.setOnClickListener { dismissNow() }
            binding.run {
                when (epgItemIndex) {
                    -1 -> {
                        leftButton.invisible()
                        rightButton.invisible()
                    }
                    else -> {
                        leftButton.show()
                        // Index 0 disables left and index lastEpgIndex disables right; with a
                        // single item both are disabled.
                        leftButton.isEnabled = epgItemIndex != 0
                        leftButton.setOnClickListener {
                            // Because the ends disable their button, clicks keep epgItemIndex
                            // within 0..lastEpgIndex.
                            --epgItemIndex
                            leftButton.isEnabled = epgItemIndex != 0
                            rightButton.isEnabled = epgItemIndex != lastEpgIndex
                            updateContentFragment()
                        }
                        rightButton.show()
                        rightButton.isEnabled = epgItemIndex != lastEpgIndex
                        rightButton.setOnClickListener {
                            ++epgItemIndex
                            leftButton.isEnabled = epgItemIndex != 0
                            rightButton.isEnabled = epgItemIndex != lastEpgIndex
                            updateContentFragment()
                        }
                    }
                }
            }
        }

        // Uses the title of the first config only; stepping does not track again.
        trackingManager.trackOverlayPageEvent(
            PageEvent.OverlayPageEvent("/channels/tableau", "ContextMenu: ${config.texts.title}")
        )

        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removed first so the sizing runs on the first layout pass only.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val dialog = dialog as BottomSheetDialog
                val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                bottomSheet?.let {
                    // Peek height equals the laid-out content height, so a collapsed sheet still
                    // shows all of it.
                    BottomSheetBehavior.from(it).peekHeight = view.height
                }
            }
        })
    }

    /**
     * Reads the view model's current channel again rather than a cached copy, so the shown entry
     * reflects the latest list state; a null channel leaves the old content in place.
     */
    internal fun updateContentFragment() {
        val channelTableauItem =
            (viewModel.tableauListStateLive.value as ChannelsTableauViewModel.TableauListState).channel ?: return
        val epgItem = channelTableauItem.epgItems[epgItemIndex]
        val config = createChannelMoreInfoConfig(
            epgItem,
            requireContext(),
            channelTableauItem.id,
            channelTableauItem.logo?.url,
            channelTableauItem.upsell?.tierName,
            channelTableauItem.isLive
        )
        val contentFragment =
            childFragmentManager.findFragmentById(R.id.content_fragment) as ChannelSelectedEpgContentFragment
        contentFragment.bindConfig(config)
    }
}
