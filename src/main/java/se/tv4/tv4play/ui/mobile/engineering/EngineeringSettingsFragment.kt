/*
 * Hosts the engineering settings screen: it inflates and binds the layout, wires each button to a
 * click or navigation listener, and shows a long toast for every add-to-my-list result the view
 * model emits. The listeners call back into addAssetToMyList, which reads the typed asset id and
 * passes it to the view model. Results return asynchronously through the shared flow, which is
 * collected only while the view exists. The binding is held only between onCreateView and
 * onDestroyView.
 */
package se.tv4.tv4play.ui.mobile.engineering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.ui.common.widgets.view.setUpView
import se.tv4.tv4playtab.databinding.FragmentEngineeringSettingsBinding

class EngineeringSettingsFragment : Fragment() {

    /**
     * This is null outside the view's lifetime; the !! reads below depend on onCreateView having
     * already set it.
     */
    private var binding: FragmentEngineeringSettingsBinding? = null

    private val settingsStore by inject<EngineeringSettingsStore>()

    private val viewModel by viewModel<EngineeringViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_engineering_settings, container, false)

        binding = FragmentEngineeringSettingsBinding.bind(root).apply {
            debugSettings.setUpView()
        }
        // The flow is collected in the view lifecycle scope, so collection stops when the view is
        // destroyed. Because the flow has no replay, results emitted while no view is collecting
        // are never shown.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.myListResponses.collect { response ->
                val message = when (response) {
                    is MyListResponse.AddToListSucceeded -> getString(
                        R.string.settings_add_to_my_list_succeeded,
                        response.assetId
                    )
                    is MyListResponse.AddToListFailed -> getString(
                        R.string.settings_add_to_my_list_failed,
                        response.assetId,
                        response.error.message
                    )
                }
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listeners capture this binding instance, and each one reads the shared asset input
        // field when clicked, not at setup.
        val binding = this.binding!!

        binding.videoAssetLaunchButton.setOnClickListener(
            EngineeringClickListener(binding, this)
        )

        binding.addToMyListClip.setOnClickListener(
            EngineeringClickListener(binding, this, EngineeringClickListener.ADD_CLIP_TO_MY_LIST_ACTION)
        )

        binding.addToMyListSeries.setOnClickListener(
            EngineeringClickListener(binding, this, EngineeringClickListener.ADD_SERIES_TO_MY_LIST_ACTION)
        )

        binding.addToMyListMovie.setOnClickListener(
            EngineeringClickListener(binding, this, EngineeringClickListener.ADD_MOVIE_TO_MY_LIST_ACTION)
        )

        binding.openGraphCallList.setOnClickListener(
            EngineeringNavigationListener(this, EngineeringNavigationListener.OPEN_GRAPH_CALL_ACTION)
        )

        binding.openFontPreview.setOnClickListener(
            EngineeringNavigationListener(this, EngineeringNavigationListener.OPEN_FONT_PRESS_ACTION)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field lets the destroyed view hierarchy be released, and it is rebuilt on
        // the next onCreateView.
        binding = null
    }

    /**
     * The id is read when the method is called and is passed on as is, so no blank check happens
     * on this path, unlike the play action.
     */
    fun addAssetToMyList(binding: FragmentEngineeringSettingsBinding, type: FavoriteType) {
        val assetId = binding.videoAssetInputField.text.toString()
        viewModel.addAssetToMyList(assetId, type)
    }
}
