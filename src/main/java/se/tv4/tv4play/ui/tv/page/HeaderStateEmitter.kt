/*
 * Turns each header state into a swap of the header child fragment and a matching background
 * gradient. Every state except Hidden passes a new header fragment and its tag to
 * showModuleContent. Hidden removes whatever is in the module content container, using a fade. The
 * gradient is set after the when for every state, so it also changes when Hidden finds nothing to
 * remove.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import fi.welnevik.R
import kotlinx.coroutines.flow.FlowCollector
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState.Hidden
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState.ShowAsset
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState.ShowSinglePanel
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState.ShowThemePanel
import se.tv4.tv4play.ui.tv.page.headers.AssetHeaderFragment
import se.tv4.tv4play.ui.tv.page.headers.SingleModulePanelHeaderFragment
import se.tv4.tv4play.ui.tv.page.headers.ThemeModulePanelHeaderFragment

class HeaderStateEmitter(
    private val fragment: BaseContentPageFragment
) : FlowCollector<HeaderState> {
    override suspend fun emit(value: HeaderState) {
        // Computed before the when so that the gradient choice needs only this flag. Only the
        // single panel state gets the top-module gradient.
        val singleModulePanelOnTop = value is ShowSinglePanel

        when (value) {
            is ShowSinglePanel -> {
                // supportsTrailer is read on each emit, so every new panel uses the fragment's
                // answer at that moment.
                fragment.showModuleContent(
                    SingleModulePanelHeaderFragment(fragment.supportsTrailer()),
                    "SINGLE_MODULE_PANEL_HEADER_FRAGMENT"
                )
            }

            is ShowThemePanel -> fragment.showModuleContent(
                ThemeModulePanelHeaderFragment(),
                "THEME_MODULE_PANEL_HEADER_FRAGMENT"
            )

            is ShowAsset -> fragment.showModuleContent(
                AssetHeaderFragment(),
                "PROGRAM_ASSET_HEADER_FRAGMENT"
            )

            is Hidden -> fragment.childFragmentManager.findFragmentById(R.id.module_content_container)
                ?.let {
                    // This runs only when the container holds a fragment. When it is empty,
                    // nothing is committed, but the gradient below still resets to the standard
                    // image.
                    fragment.childFragmentManager.commit {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        remove(it)
                    }
                }
        }

        fragment.binding.backgroundGradient.setBackgroundResource(
            if (singleModulePanelOnTop) {
                R.drawable.gradient_tv_category_top_module_image
            } else {
                R.drawable.gradient_tv_category_standard_image
            }
        )
    }
}
