/*
 * Shows a header for the focused asset by collecting headerState from the page view model shared
 * with the host activity. The layout is inflated and bound in onCreateView, and collection starts
 * in onViewCreated. onDestroyView cancels the collection and then clears the binding, and the
 * non-null assertions on the binding rely on that order. Every new state first hides the header,
 * and only a ShowAsset state with a landscape ratio fills it in and shows it again.
 */
package se.tv4.tv4play.ui.tv.page.headers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel
import se.tv4.tv4playtab.databinding.LayoutTvStandardProgramModuleBinding

class AssetHeaderFragment : Fragment() {

    private val viewModel: TVContentPageViewModel by sharedViewModel()

    /**
     * lifecycleScope belongs to the fragment rather than its view, so this job is kept so that
     * onDestroyView can stop the collection when the view goes away.
     */
    private var job: Job? = null

    private var binding: LayoutTvStandardProgramModuleBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_tv_standard_program_module, container, false).apply {
            binding = LayoutTvStandardProgramModuleBinding.bind(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job?.cancel()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        job = lifecycleScope.launch {
            viewModel.headerState
                .onEach {
                    // Because the header is hidden on each emission, any state other than
                    // ShowAsset leaves it hidden.
                    binding!!.root.setVisible(false)
                }.collect { state ->
                    if (state is TVContentPageViewModel.HeaderState.ShowAsset) {
                        binding!!.apply {
                            if (state.ratio == MediaPanelCardDisplayRatio.LANDSCAPE) {
                                val content = state.assetHeaderContent
                                title.text = content.title
                                description.text = content.description
                                genres.setTextOrHide(content.genres)
                                brandedLogo.apply {
                                    // A missing logo hides the view so that the previous asset's
                                    // logo does not stay on screen.
                                    content.brandedLogo?.let {
                                        ImageRender.loadImage(root.context, this, it)
                                        show()
                                    } ?: hide()
                                }
                                // Without label params, the label is hidden rather than left bound
                                // to the previous asset.
                                content.labelParams?.let {
                                    label.bindLabel(it)
                                } ?: label.hide()
                                root.setVisible(true)
                            } else {
                                // Any non-landscape ratio keeps the header hidden, even for a
                                // ShowAsset state.
                                root.setVisible(false)
                            }
                        }
                    }
                }
        }
    }

    companion object
}
