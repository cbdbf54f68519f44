/*
 * Renders one panel as a TV page header: title, pitch, a row of action buttons, an optional label
 * and a logo. onCreateView inflates the binding, then onViewCreated sets up a horizontal button
 * list and collects header states from the shared page view model. Each ShowSinglePanel state
 * binds the panel at once; when its link asset is a FavoriteAsset, it then asks the favorites
 * service and binds again with that answer. bindPanel rebuilds every button on each call, so the
 * later bind replaces the earlier one.
 */
package se.tv4.tv4play.ui.tv.page.headers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createSinglePanelLabelParams
import se.tv4.tv4play.ui.mobile.page.createPanelAssetMetaData
import se.tv4.tv4play.ui.mobile.player.PlayerActionFunction
import se.tv4.tv4play.ui.mobile.search.clips.ClickActionLambda
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel
import se.tv4.tv4play.ui.tv.page.adapters.ModuleButtonItem
import se.tv4.tv4play.ui.tv.page.adapters.TopModuleButtonsAdapter
import se.tv4.tv4playtab.databinding.LayoutTvTopModuleBinding

class SingleModulePanelHeaderFragment(
    private val requestFocusOnStart: Boolean = true,
) : Fragment() {

    /**
     * Both view models come from Koin's sharedViewModel, which scopes them to the host activity,
     * so header state and favorites are shared with the activity's other fragments.
     */
    internal val pageViewModel: TVContentPageViewModel by sharedViewModel()
    internal val favoritesViewModel: FavoritesViewModel by sharedViewModel()
    internal val trackingManager: TrackingManager by inject()

    private val buttonsAdapter = TopModuleButtonsAdapter()

    private var binding: LayoutTvTopModuleBinding? = null

    /**
     * Keeps the favorite lookup for the latest panel so that a newer header state can cancel it.
     */
    private var checkFavoriteJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.apply {
            buttonList.layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)
            buttonList.adapter = buttonsAdapter
        }

        // Runs in the view lifecycle scope, so collecting stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            pageViewModel.headerState.collect { state ->
                when (state) {
                    is TVContentPageViewModel.HeaderState.ShowSinglePanel -> {
                        val singlePanel = state.singlePanel
                        // This first bind uses the favorite flag and metadata carried by the
                        // state, and the metadata also drives the impression event at the end of
                        // bindPanel.
                        bindPanel(state.isFavorite, singlePanel, state.panelMetaData)

                        // Cancels any running favorite lookup, so only the latest panel is rebound
                        // and repeated header states don't stack concurrent checks.
                        checkFavoriteJob?.cancel()
                        // Only FavoriteAsset links start a lookup, and the cast in checkIsFavorite
                        // depends on this check.
                        if (singlePanel.linkAsset is FavoriteAsset) {
                            checkFavoriteJob = viewLifecycleOwner.lifecycleScope.launch {
                                checkIsFavorite(singlePanel)
                            }
                        }
                    }
                    else -> return@collect
                }
            }
        }
    }

    private suspend fun checkIsFavorite(singlePanel: SinglePanel) {
        val isFavorite = favoritesViewModel.favoritesService.isFavorite(singlePanel.linkAsset as FavoriteAsset)
        // The rebind passes null metadata, so it tracks no second impression and builds its
        // buttons without panel asset metadata.
        bindPanel(isFavorite, singlePanel, null)
    }

    override fun onResume() {
        super.onResume()

        if (requestFocusOnStart) {
            binding!!.root.requestFocus()
        }

        // Favorites are refreshed on every resume, not only on first display.
        favoritesViewModel.refreshFavorites()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutTvTopModuleBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding means the fragment keeps no view after destruction; bindPanel and
        // onResume use binding!! and need a live view.
        binding = null
    }

    /**
     * Builds up to four buttons in a fixed order: play (id 1), program link (id 0), linked program
     * page (id 2) and favorite (id 3), each only when its flag and ids are present. For example, a
     * panel with a playableId and a linkedId but no assetId gets two buttons, play and then
     * program page. A null isFavorite leaves out the favorite button.
     */
    internal fun bindPanel(
        isFavorite: Boolean?,
        singlePanel: SinglePanel,
        panelMetaData: PanelMetaData?,
    ) {
        binding!!.apply {
            title.text = singlePanel.title
            description.text = singlePanel.pitch

            val buttons = mutableListOf<ModuleButtonItem>()

            val playableId = singlePanel.playableId
            if (singlePanel.hasPlayableId && playableId != null) {
                val assetMetaData = panelMetaData?.createPanelAssetMetaData(singlePanel)
                buttons.add(
                    ModuleButtonItem(
                        id = 1,
                        label = singlePanel.linkText ?: getString(R.string.general__play_cta),
                        leftIconResource = R.drawable.ic_play_filled,
                    ).apply {
                        onClick = PlayerActionFunction(assetMetaData, this@SingleModulePanelHeaderFragment, playableId, singlePanel.id)
                    }
                )
            }
            val assetId = singlePanel.assetId
            val pageType = singlePanel.pageType
            // Needs both assetId and pageType. Because linkText is used here as well as on the
            // play button, both buttons can show the same text.
            if (singlePanel.showAsLink && assetId != null && pageType != null) {
                buttons.add(
                    ModuleButtonItem(
                        id = 0,
                        label = singlePanel.linkText ?: getString(R.string.general__program_page_cta),
                    ).apply {
                        onClick = PlayerActionFunction(panelMetaData, this@SingleModulePanelHeaderFragment, assetId, pageType)
                    }
                )
            }
            val linkedId = singlePanel.linkedId
            if (singlePanel.hasLinkedId && linkedId != null) {
                val assetMetaData = panelMetaData?.createPanelAssetMetaData(singlePanel)
                buttons.add(
                    ModuleButtonItem(
                        id = 2,
                        label = getString(R.string.general__program_page_cta),
                    ).apply {
                        onClick = ClickActionLambda(
                            7,
                            this@SingleModulePanelHeaderFragment,
                            linkedId,
                            assetMetaData
                        )
                    }
                )
            }
            // The label is empty, so this button shows only an icon: a check when the asset is a
            // favorite, an add icon when it is not. It also requires a logged-in user.
            if (singlePanel.hasFavorite && singlePanel.favoriteAsset != null && isFavorite != null && favoritesViewModel.isLoggedIn()) {
                buttons.add(
                    ModuleButtonItem(
                        id = 3,
                        label = "",
                        leftIconResource = if (isFavorite) R.drawable.ic_menu_check else R.drawable.ic_menu_add,
                    ).apply {
                        onClick = PanelAction(
                            isFavorite,
                            this@SingleModulePanelHeaderFragment,
                            singlePanel.favoriteAsset,
                            singlePanel,
                            0
                        )
                    }
                )
            }

            // submitList replaces the whole list, so buttons from an earlier panel never remain.
            buttonsAdapter.submitList(buttons)

            val labelParams = createSinglePanelLabelParams(singlePanel)
            // A null result from createSinglePanelLabelParams hides the label.
            if (labelParams == null) {
                label.hide()
            } else {
                label.bindLabel(labelParams)
            }

            // The 4:3 image is used as the logo. When it is missing, the drawable is cleared so
            // that the previous panel's logo does not remain.
            val logoUrl = singlePanel.images.image4x3?.url
            if (logoUrl != null) {
                ImageRender.loadImage(root.context, brandedLogo, logoUrl, true)
            } else {
                brandedLogo.setImageDrawable(null)
            }

            // An impression is tracked only when metadata is given, which happens on the bind
            // driven by header state and not on the favorite rebind.
            if (panelMetaData != null) {
                trackingManager.trackImpressionEvents(listOf(panelMetaData.toImpressionEvent()))
            }
        }
    }

    companion object
}
