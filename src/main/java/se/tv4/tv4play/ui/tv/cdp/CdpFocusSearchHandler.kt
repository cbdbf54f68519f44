/*
 * Decides where focus goes when a focus search leaves one of several TV screens. It switches on
 * kind and casts target to the matching screen type, so the two must agree or the cast throws
 * ClassCastException. Each branch maps the direction constant to a result: the incoming view,
 * another view, or null. Many branches first post a FocusSearchEvent to a hub view model, show or
 * focus overlay tabs, or rotate a content carousel. Kinds 0 to 6 name specific screens, and every
 * other kind is treated as a BaseTabsFragment.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.view.View
import fi.welnevik.R
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import se.tv4.tv4play.ui.tv.clips.ClipsFocusAction
import se.tv4.tv4play.ui.tv.clips.ClipsFragment
import se.tv4.tv4play.ui.tv.messages.banner.TvMessageBannerFragment
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.page.ContentPageCarousel
import se.tv4.tv4play.ui.tv.page.ContentPageFragment
import se.tv4.tv4play.ui.tv.page.OverlayTab
import se.tv4.tv4play.ui.tv.page.OverlayTabState
import se.tv4.tv4play.ui.tv.sports.SportsContentPageFragment
import se.tv4.tv4play.ui.tv.sports.SportsTableauFragment
import se.tv4.tv4play.ui.tv.sports.TvSportsFragment
import se.tv4.tv4play.ui.tv.tabs.BaseTabsFragment

// Focus search handling for several screens; [kind] selects the screen that [target] is.
class CdpFocusSearchHandler(
    val target: Any,
    val kind: Int,
) : Function4<View?, Int, View?, Boolean, View?> {

    override fun invoke(view: View?, direction: Int, focused: View?, flag: Boolean): View? = when (kind) {
        0 -> with(target as CdpMoreEpisodesActivity) {
            when (direction) {
                // With no focused view this returns null; the side content tab cell gets itself
                // back, and any other focused view gets view.
                View.FOCUS_UP, View.FOCUS_DOWN -> focused?.let { if (it.id == R.id.cell_side_content_tab) it else view }
                // Moving right is resolved by the episodes list itself.
                View.FOCUS_RIGHT -> binding.episodesList.getNextViewFocus()
                else -> null
            }
        }

        1 -> with(target as ClipsFragment) {
            val isFirstItemSelected = binding!!.clipPanels.selectedPosition == 0
            // Example: with 5 clips the last index is 4. With no adapter the count is 0, so the
            // last index is -1 and this is true only when selectedPosition is -1.
            val isLastItemSelected = binding!!.clipPanels.selectedPosition == (binding!!.clipPanels.adapter?.itemCount ?: 0) - 1

            when {
                direction == View.FOCUS_LEFT -> {
                    // The focus action is posted rather than run here, so it runs after this
                    // search returns; view is returned meanwhile.
                    binding!!.root.post(ClipsFocusAction(this, 0))
                    view
                }

                // Up is taken over only on the first clip and down only on the last; in between,
                // and for right, null is returned.
                direction == View.FOCUS_UP && isFirstItemSelected -> {
                    binding!!.root.post(ClipsFocusAction(this, 1))
                    view
                }

                direction == View.FOCUS_DOWN && isLastItemSelected -> view

                else -> null
            }
        }

        2 -> with(target as TvMessageBannerFragment) {
            when (direction) {
                View.FOCUS_LEFT -> {
                    // A null fragment tag is replaced by a fixed placeholder string in the event.
                    tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(tag ?: "NO TAG PROVIDED", FocusSearchDirection.LEFT))
                    view
                }

                View.FOCUS_DOWN -> {
                    tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(tag ?: "NO TAG PROVIDED", FocusSearchDirection.DOWN))
                    view
                }

                else -> focused
            }
        }

        3 -> with(target as ContentPageFragment) {
            when (direction) {
                View.FOCUS_LEFT -> {
                    val state: ContentPageState? = contentPageViewModel.pageState.value
                    // The left event is dropped while the page is loading, but view is returned
                    // either way.
                    if (state == null || !state.isLoading) {
                        hubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(tag ?: "NO TAG PROVIDED", FocusSearchDirection.LEFT))
                    }
                    view
                }
                View.FOCUS_UP -> {
                    // If carousel is null this falls through to posting UP to the hub.
                    if (carousel?.rotate(false) == true) {
                        // A successful backward rotation returns the transparent view without
                        // posting anything to the hub.
                        _binding!!.transParentView
                    } else {
                        hubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(tag ?: "NO TAG PROVIDED", FocusSearchDirection.UP))
                        view
                    }
                }
                View.FOCUS_RIGHT -> view
                View.FOCUS_DOWN -> {
                    // Down never posts to the hub; without a rotation it returns view.
                    if (carousel?.rotate(true) == true) _binding!!.transParentView else view
                }
                else -> null
            }
        }

        4 -> with(target as SportsContentPageFragment) {
            when (direction) {
                View.FOCUS_LEFT -> {
                    val state: ContentPageState? = contentPageViewModel.pageState.value
                    if (state == null || !state.isLoading) {
                        // Unlike the other screens, this event carries the fixed TAG_SPORTS_TABS
                        // tag instead of the fragment tag.
                        hubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent("TAG_SPORTS_TABS", FocusSearchDirection.LEFT))
                    }
                    view
                }

                View.FOCUS_UP -> {
                    // The rotation result is read before previousPages is checked below, so that
                    // check sees the carousel after the move.
                    val movedToPrevious = carousel?.rotate(false) == true
                    val carousel = this.carousel
                    // Overlay tabs are shown when the carousel has pages but none before the
                    // current one.
                    if (carousel != null && carousel.previousPages.isEmpty() && carousel.pages.isNotEmpty()) {
                        overlayTabsViewModel.showOverlayTabs()
                    }
                    if (movedToPrevious) {
                        carousel?.let { ContentPageCarousel.requestFocusOnCurrentPanel(it, true, 1) }
                    } else {
                        overlayTabsViewModel.focus(OverlayTab.DISCOVER)
                    }
                    // Focus is requested directly above in both cases, so null is returned.
                    null
                }

                View.FOCUS_RIGHT -> view

                View.FOCUS_DOWN -> {
                    if (carousel?.rotate(true) == true) {
                        // Hide the overlay tabs when moving down into the next panel
                        val tabState = overlayTabsViewModel.state
                        // The cast throws if the state holds something other than an
                        // OverlayTabState; copy changes only visibility, and the state is written
                        // only when the tabs are visible.
                        val currentTabState = tabState.value as OverlayTabState
                        if (currentTabState.visible) {
                            tabState.value = currentTabState.copy(visible = false)
                        }
                        carousel?.let { ContentPageCarousel.requestFocusOnCurrentPanel(it, true, 1) }
                        null
                    } else {
                        view
                    }
                }

                else -> null
            }
        }

        5 -> with(target as SportsTableauFragment) {
            when (direction) {
                View.FOCUS_LEFT -> {
                    tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent("TAG_SPORTS_TABS", FocusSearchDirection.LEFT))
                    view
                }
                View.FOCUS_UP -> {
                    // Up hands focus to the tableau overlay tab and returns null; down and right
                    // return null with no side effect.
                    overlayTabsViewModel.focus(OverlayTab.TABLEAU)
                    null
                }
                View.FOCUS_DOWN -> null
                View.FOCUS_RIGHT -> null
                else -> view
            }
        }

        6 -> with(target as TvSportsFragment) {
            when (direction) {
                View.FOCUS_LEFT -> {
                    // Left is taken over only while the radio group holds focus; focusPending is
                    // set after posting, and the down branch resets it.
                    if (binding!!.radioGroup.hasFocus()) {
                        tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(tag ?: "NO TAG PROVIDED", FocusSearchDirection.LEFT))
                        focusPending = true
                        view
                    } else {
                        null
                    }
                }

                View.FOCUS_DOWN -> {
                    if (binding!!.radioGroup.hasFocus()) {
                        focusPending = false
                        // The child in fragment_container gets focus only if it implements
                        // FocusableFragment; view is returned whether or not the radio group has
                        // focus.
                        val currentFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
                        if (currentFragment is FocusableFragment) {
                            currentFragment.requestFocus()
                        }
                        view
                    } else {
                        view
                    }
                }

                View.FOCUS_RIGHT -> {
                    // Right returns null while the radio group has focus and view otherwise.
                    if (binding!!.radioGroup.hasFocus()) null else view
                }

                else -> view
            }
        }
        else -> with(target as BaseTabsFragment) {
            // The raw direction code is converted to FocusSearchDirection first; only DOWN and
            // LEFT have side effects, and view is returned for every direction.
            when (FocusSearchDirection.fromFocusSearchCode(direction)) {
                FocusSearchDirection.DOWN -> {
                    val bottomFragment = childFragmentManager.findFragmentById(R.id.container_bottom)
                    if (bottomFragment is FocusableFragment) {
                        bottomFragment.requestFocus()
                    }
                }

                FocusSearchDirection.LEFT -> {
                    focusMyAccount()
                }

                else -> {
                }
            }
            view
        }
    }
}
