/*
 * Shows the header for a theme panel on a TV content page. The view model's header state stream
 * drives it, and each ShowThemePanel state rebinds the tint, texts, images, metadata, label,
 * action button, bullets and impression tracking. onCreateView inflates the binding. onViewCreated
 * sets up a horizontal button row on the one adapter and starts collecting header state for the
 * view's lifetime, and onDestroyView clears the binding. bindThemePanel dereferences the binding
 * with !!, so it must only run between those two points, which the view-lifecycle scope gives it.
 */
package se.tv4.tv4play.ui.tv.page.headers

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.image.GradientDirection
import se.tv4.tv4play.services.image.GradientParameters
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createThemePanelLabelParams
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.search.clips.ClickActionLambda
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuResultCallback
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel
import se.tv4.tv4play.ui.tv.page.adapters.ModuleButtonItem
import se.tv4.tv4play.ui.tv.page.adapters.TopModuleButtonsAdapter
import se.tv4.tv4playtab.databinding.FragmentThemePanelModuleHeaderBinding

class ThemeModulePanelHeaderFragment : Fragment() {

    companion object

    /**
     * Non-null only between onCreateView and onDestroyView, so any code that touches views must
     * run inside that window.
     */
    private var binding: FragmentThemePanelModuleHeaderBinding? = null

    /**
     * Koin's sharedViewModel resolves this from the hosting activity, so the header state comes
     * from the same instance the page uses.
     */
    internal val pageViewModel by sharedViewModel<TVContentPageViewModel>()

    private val favoritesViewModel by sharedViewModel<FavoritesViewModel>()

    internal val trackingManager: TrackingManager by inject()

    private val remoteConfigCache: RemoteConfigCache by inject()

    /**
     * Created once per fragment instance and reattached to each new RecyclerView in onViewCreated,
     * so it outlives any single view.
     */
    private val buttonsAdapter = TopModuleButtonsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentThemePanelModuleHeaderBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so focus returns to the action buttons each time the fragment
        // comes back to the front.
        binding!!.buttonList.requestFocus()

        // Re-fetched on each resume so favorite changes made while the fragment was paused are
        // picked up.
        favoritesViewModel.refreshFavorites()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val buttonList = binding!!.buttonList
        // Horizontal and not reversed, so buttons run left to right in list order.
        buttonList.layoutManager = LinearLayoutManager(
            binding!!.root.context,
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        buttonList.adapter = buttonsAdapter

        // Collection is tied to the view lifecycle, so it is cancelled when the view is destroyed
        // and restarts with each new view. States other than ShowThemePanel are ignored, and
        // whatever was last bound stays on screen.
        viewLifecycleOwner.lifecycleScope.launch {
            pageViewModel.headerState.collect { state ->
                if (state is TVContentPageViewModel.HeaderState.ShowThemePanel) {
                    bindThemePanel(state.themePanel, state.panelMetaData)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not keep a destroyed view tree alive while
        // it sits on the back stack.
        binding = null
    }

    /**
     * Rebinds the header from a single panel. Most views get their visibility set explicitly on
     * each call, so values from a previously shown panel do not linger.
     */
    private fun bindThemePanel(
        themePanel: ThemePanel,
        panelMetaData: PanelMetaData?,
    ) {
        with(binding!!) {
            // Falls back in order: the panel color, then the 16:9 image's color, then the light
            // background resource. For example, a panel with no color but with an image color gets
            // the image color.
            val color = themePanel.color
                ?: themePanel.images.image16x9?.color
                ?: ContextCompat.getColor(root.context, R.color.background_light)

            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views sharing the same background drawable.
            topModuleContainer.background.mutate().setTint(color)

            title.text = themePanel.title
            description.text = themePanel.pitch
            subtitle.text = themePanel.subtitle

            // Loads the 16:9 image with rounded corners and a two-stop gradient running left to
            // right. The URL is passed through even when it is null.
            ImageRender.loadRoundedCorners(
                context = requireContext(),
                view = assetImage,
                url = themePanel.images.image16x9?.url,
                cornerRadius = R.dimen.spacing_12,
                gradientParameters = GradientParameters(
                    colors = listOf(0, 0xFF000000.toInt()),
                    direction = GradientDirection.LEFT_TO_RIGHT,
                ),
            )

            val linkAsset = themePanel.linkAsset
            // The container is shown first and hidden only in the fallback branch, so a Series or
            // Movie reveals it again even if an earlier panel hid it.
            metadataContainer.setVisible(true)
            when (linkAsset) {
                is Series -> {
                    productionCountry.hide()
                    productionYear.hide()
                    // The count is passed twice, once to pick the plural form and once as the
                    // format argument. For example, 1 picks the singular text, and 3 picks the
                    // plural text with 3 inserted.
                    val numberOfSeasons = linkAsset.numberOfSeasons
                    seasonQuantity.setTextOrHide(
                        resources.getQuantityString(
                            R.plurals.general__number_of_seasons,
                            numberOfSeasons,
                            numberOfSeasons,
                        )
                    )

                    // Genres are joined with a comma and space, so Drama and Crime become "Drama,
                    // Crime".
                    genre.setTextOrHide(
                        linkAsset.genres.joinToString(", ")
                    )

                    // Parental rating is hidden for both series and movies.
                    parentalRating.hide()
                }
                is Movie -> {
                    seasonQuantity.hide()
                    // Each country passes through ContextMenuResultCallback(18), is cast to
                    // CharSequence, and is then joined with a comma and space.
                    productionCountry.setTextOrHide(
                        linkAsset.productionCountries.joinToString(", ", transform = { ContextMenuResultCallback(18).invoke(it) as CharSequence })
                    )

                    productionYear.setTextOrHide(
                        linkAsset.productionYear
                    )

                    genre.setTextOrHide(
                        linkAsset.genres.joinToString(", ")
                    )

                    parentalRating.hide()
                }
                else -> {
                    // Any other link type, including a null link, hides the whole metadata block.
                    metadataContainer.hide()
                }
            }

            // The label is rebound only when params are produced; on null it keeps whatever it
            // showed before.
            createThemePanelLabelParams(themePanel)?.let { label.bindLabel(it) }

            (linkAsset as? ProgramAsset)?.let {
                // Only program assets supply a logo here. If the asset is not a ProgramAsset, has
                // no logo or its logo has no URL, the drawable is cleared so an earlier panel's
                // logo does not stay visible.
                val image = it.images.logo

                brandedLogo.apply {
                    image?.url?.let { logoUrl ->
                        ImageRender.loadImage(
                            context = binding!!.root.context,
                            imageView = this,
                            url = logoUrl,
                        )
                    } ?: run {
                        setImageDrawable(null)
                    }
                }
            } ?: brandedLogo.setImageDrawable(null)

            // Playable links get priority 1, all other links priority 2
            val buttonItems = buildList<ModuleButtonItem?> {
                val linkText = themePanel.linkText

                // With a link asset, exactly one entry is added, which is null when no case
                // matches. Without one, a button is built only from linkUrls, and nothing is added
                // if those are null too.
                if (linkAsset != null) {
                    // Order matters: PlayableAsset is tested first, so an asset matching both
                    // types gets the play button with id 1 and the panel id instead of a click
                    // event.
                    addAll(
                        listOf(
                            when (linkAsset) {
                                is PlayableAsset -> ModuleButtonItem(
                                    id = 1,
                                    label = linkText,
                                    leftIconResource = R.drawable.ic_play_filled,
                                ).also { item ->
                                    item.onClick = ClickActionLambda(
                                        9,
                                        this@ThemeModulePanelHeaderFragment,
                                        linkAsset,
                                        themePanel.id
                                    )
                                }

                                is ProgramAsset -> ModuleButtonItem(
                                    id = 2,
                                    label = linkText,
                                ).also { item ->
                                    val clickEvent = when (linkAsset) {
                                        is Series -> if (panelMetaData != null) {
                                            // A click event exists only for a Series or Movie when
                                            // panel metadata is present; every other case passes
                                            // null to the click action.
                                            panelMetaData.createAssetMetaData(
                                                linkAsset,
                                                null,
                                            ).toClickEvent()
                                        } else {
                                            null
                                        }

                                        is Movie -> if (panelMetaData != null) {
                                            panelMetaData.createAssetMetaData(
                                                linkAsset,
                                                null,
                                            ).toClickEvent()
                                        } else {
                                            null
                                        }

                                        else -> null
                                    }

                                    item.onClick = ClickActionLambda(
                                        8,
                                        this@ThemeModulePanelHeaderFragment,
                                        linkAsset,
                                        clickEvent,
                                    )
                                }

                                is Page -> ModuleButtonItem(
                                    id = 2,
                                    label = linkText
                                ).also { item ->
                                    item.onClick = UiActionFunction(
                                        20,
                                        this@ThemeModulePanelHeaderFragment,
                                        linkAsset
                                    )
                                }

                                else -> null
                            }
                        )
                    )
                } else {
                    // The button is flagged as upsell when the panel matches the upsell URL from
                    // remote config, and it carries the upsell tier name, which may be null.
                    themePanel.linkUrls?.let { linkUrls ->
                        add(
                            ModuleButtonItem(
                                id = 2,
                                label = linkText,
                            )
                                .also { item ->
                                    val isUpsellUrl = themePanel.matchesUpsellUrl(
                                        upsellUrl = remoteConfigCache.config.upsellUrl,
                                    )

                                    val tierName = themePanel.upsell?.tierName
                                    item.onClick = PanelAction(
                                        isUpsellUrl,
                                        tierName,
                                        this@ThemeModulePanelHeaderFragment,
                                        linkUrls,
                                        1
                                    )
                                }
                        )
                    }
                }
            }

            // Null entries from unmatched asset types are dropped here, so the adapter may receive
            // an empty list and show no buttons.
            buttonsAdapter.submitList(buttonItems.filterNotNull())

            disclaimer?.let { text ->
                disclaimer.setTextOrHide(themePanel.disclaimer)
            }

            campaignImage?.let { image ->
                image.setVisible(false)
                // The image is hidden first and shown only for a non-empty URL, so a null or empty
                // value leaves it hidden.
                themePanel.campaignLabelImage?.takeIf { it.isNotEmpty() }?.let { url ->
                    image.setVisible(true)
                    ImageRender.loadImage(
                        context = image.context,
                        imageView = image,
                        url = url,
                    )
                }
            }

            // A non-empty tier name replaces the subtitle set earlier; a null or empty one keeps
            // the panel subtitle.
            themePanel.tierName?.takeIf { it.isNotEmpty() }?.let { text ->
                subtitle?.apply { this.text = text }
            }

            // The view is reset to the no-bullet layout before deciding, so a panel with fewer
            // bullets than the last one does not keep stale items visible.
            description?.setVisible(true)

            checkmarkListItem1?.setVisible(false)
            checkmarkListItem2?.setVisible(false)
            checkmarkListItem3?.setVisible(false)

            // Show bullets where applicable and hide description
            val bullets = themePanel.bullets
            // Up to three bullets are shown, and any past the third are ignored. For example, two
            // bullets fill items 1 and 2 and leave item 3 hidden, and the description is hidden
            // whenever at least one bullet exists.
            if (bullets.isNotEmpty()) {
                description?.setVisible(false)
                if (bullets.isNotEmpty()) {
                    checkmarkListItem1?.apply {
                        setVisible(true)
                        text = bullets[0]
                    }
                }
                if (bullets.size > 1) {
                    checkmarkListItem2?.apply {
                        setVisible(true)
                        text = bullets[1]
                    }
                }
                if (bullets.size > 2) {
                    checkmarkListItem3?.apply {
                        setVisible(true)
                        text = bullets[2]
                    }
                }
            }

            // An impression is tracked for each ShowThemePanel bind that has panel metadata.
            // Rebinding the same panel tracks it again, and a panel without metadata is never
            // tracked.
            if (panelMetaData != null) {
                trackingManager.trackImpressionEvents(
                    impressionEvents = listOf(
                        panelMetaData.toImpressionEvent(),
                    )
                )
            }
        }
    }
}
