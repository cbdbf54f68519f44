/*
 * Wraps either of two header click behaviours as a no-argument function, and each branch casts the
 * untyped fields to the types it needs. For the favorite toggle, those fields are the single panel
 * header fragment, the favorite asset and the panel. For the theme action, they are a nullable
 * page string, the theme header fragment and its URLs. The theme branch reads isCurrentlyFavorite
 * as the choice between showing the upsell dialog and opening the URLs.
 */
package se.tv4.tv4play.ui.tv.page.headers

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanelUrls
import se.tv4.tv4play.ui.tv.dialogs.UpsellDialogFragment
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel

/**
 * Click action shared by the panel headers; [classId] selects the favorite toggle (0)
 * or the theme panel action (any other value).
 */
class PanelAction(
    val isCurrentlyFavorite: Boolean,
    val thisFavoriteAsset: Any?,
    val favoriteAssetViewData: Any?,
    val panel: Any?,
    val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> {
                val fragment = thisFavoriteAsset as SingleModulePanelHeaderFragment
                val favoriteAsset = favoriteAssetViewData as FavoriteAsset
                val singlePanel = panel as SinglePanel
                if (isCurrentlyFavorite) {
                    fragment.favoritesViewModel.removeFavorite(favoriteAsset)
                } else {
                    fragment.favoritesViewModel.addFavorite(favoriteAsset)
                }
                // The header is rebound right away with the toggled value, so the button shows the
                // new favorite state.
                fragment.bindPanel(!isCurrentlyFavorite, singlePanel, null)
            }
            else -> {
                // If the arguments do not match these types, the casts throw ClassCastException.
                val page = thisFavoriteAsset as String?
                val fragment = favoriteAssetViewData as ThemeModulePanelHeaderFragment
                val themePanelUrls = panel as ThemePanelUrls
                if (isCurrentlyFavorite) {
                    UpsellDialogFragment.newInstance(page).show(fragment.childFragmentManager, "UpsellDialogFragment")
                } else {
                    // tryEmit never suspends; it returns false and the action is dropped if the
                    // flow cannot take it right now.
                    fragment.pageViewModel.actionFlow.tryEmit(
                        TVContentPageViewModel.ContentPageAction.OpenURL(themePanelUrls.appUrl, themePanelUrls.webUrl)
                    )
                }
            }
        }
    }
}
