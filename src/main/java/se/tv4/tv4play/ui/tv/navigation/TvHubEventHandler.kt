/*
 * Routes values from several observable streams of the TV hub to actions on TvHubActivity; each
 * instance serves one stream, chosen by handlerType: 0 deep links, 1 menu items, 2 page events, 3
 * focus-search events, 4 a boolean that sends the user to the profile lobby, and any other number
 * colour events. Each branch casts value to that stream's type, so an instance must only be
 * attached to the matching stream. Page branches pick a fragment and pass it with a tag to
 * activity.showFragment, and the focus branch decides where D-pad focus moves from the area it was
 * leaving.
 */
package se.tv4.tv4play.ui.tv.navigation

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.domain.model.menu.MenuItemType
import se.tv4.tv4play.services.deeplink.DeepLink
import se.tv4.tv4play.ui.common.color.ColorEvent
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.allprograms.AllProgramsFragment
import se.tv4.tv4play.ui.tv.categories.CategoryGridFragment
import se.tv4.tv4play.ui.tv.clips.ClipsFragment
import se.tv4.tv4play.ui.tv.engineering.TvEngineeringFragment
import se.tv4.tv4play.ui.tv.example.ExampleContentFragment
import se.tv4.tv4play.ui.tv.myaccount.MyAccountLBFragment
import se.tv4.tv4play.ui.tv.mylist.MyListFragment
import se.tv4.tv4play.ui.tv.page.ContentPageFragment
import se.tv4.tv4play.ui.tv.profile.ProfilesActivity
import se.tv4.tv4play.ui.tv.search.SearchFragment
import se.tv4.tv4play.ui.tv.sports.TvSportsFragment
import timber.log.Timber

// One handler class serves several of the hub's observed streams; handlerType selects which one.
class TvHubEventHandler(
    val activity: TvHubActivity,
    val handlerType: Int,
) : (Any?) -> Unit {
    /**
     * Runs on each emission. The casts for types 0 and 4 are non-null, so a null value there
     * throws, while the other branches ignore null or only log it.
     */
    override fun invoke(value: Any?) {
        when (handlerType) {
            0 -> {
                // Series links open the content details page and episodes start playback of the
                // asset directly. News is not opened here but turned into a menu selection by its
                // localized title, rather than building a fragment in this branch.
                when (val deepLink = value as DeepLink) {
                    is DeepLink.Series -> CdpLauncher.launch(activity, deepLink.assetId)
                    is DeepLink.Episode -> activity.playerLauncher.launch(activity, deepLink.assetId, true)
                    is DeepLink.News -> activity.menuViewModel.selectMenuItem(activity.getString(R.string.main_menu__news))
                }
            }

            1 -> {
                val item = value as MenuItem?
                if (item != null) {
                    // Null menu items are dropped; non-null ones are forwarded unchanged to
                    // hubViewModel.
                    activity.hubViewModel.selectMenuItem(item)
                }
            }

            2 -> {
                when (val event = value as TvHubViewModel.PageEvent?) {
                    is TvHubViewModel.PageEvent.SelectMenuPageEvent -> {
                        // Content page state is reset for every menu selection, even for item
                        // types that are ignored below.
                        activity.contentPageViewModel.resetState()
                        when (event.menuItem.type) {
                            MenuItemType.BROWSABLE, MenuItemType.PAGE -> {
                                // Top-level menu pages hide the header and background and queue
                                // one pop for each current back-stack entry, so pages opened under
                                // the previous menu item are not left beneath the new one.
                                activity.setHeaderVisible(false)
                                activity.setBackgroundVisible(false)
                                (0 until activity.supportFragmentManager.backStackEntryCount).forEach { _ ->
                                    activity.supportFragmentManager.popBackStack()
                                }
                                val manager = activity.supportFragmentManager
                                val menuItem = event.menuItem
                                // The title is matched against localized menu strings plus the
                                // literal "Engineering". Known pages reset the ambient colour to
                                // its initial value, and any other title gets an
                                // ExampleContentFragment that carries the title as "param" and
                                // posts a fixed ambient colour.
                                val fragment: Fragment = when (menuItem.title) {
                                    activity.getString(R.string.main_menu__home) -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        // Home, News and Channels share ContentPageFragment and
                                        // differ only in the page id passed ("start", "news" or
                                        // "channels"), each as a regular page.
                                        ContentPageFragment.newInstance("start", PageType.REGULAR_PAGE.name)
                                    }
                                    activity.getString(R.string.main_menu__search) -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        SearchFragment()
                                    }
                                    activity.getString(R.string.main_menu__categories) -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        CategoryGridFragment()
                                    }
                                    activity.getString(R.string.main_menu__news) -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        ContentPageFragment.newInstance("news", PageType.REGULAR_PAGE.name)
                                    }
                                    activity.getString(R.string.main_menu__channels) -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        ContentPageFragment.newInstance("channels", PageType.REGULAR_PAGE.name)
                                    }
                                    activity.getString(R.string.main_menu__sport) -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        TvSportsFragment()
                                    }
                                    activity.getString(R.string.main_menu__clips) -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        ClipsFragment()
                                    }
                                    "Engineering" -> {
                                        activity.colorViewModel.resetToInitialColor()
                                        TvEngineeringFragment()
                                    }
                                    else -> {
                                        activity.colorViewModel.postColor(Color.parseColor("#bbdc86"))
                                        ExampleContentFragment().apply {
                                            arguments = Bundle().apply { putString("param", menuItem.title) }
                                        }
                                    }
                                }
                                // The tag is chosen by the same title comparison as the fragment,
                                // so both when blocks must list the same titles in step.
                                val tag = when (menuItem.title) {
                                    activity.getString(R.string.main_menu__home) -> "TAG_HOME"
                                    activity.getString(R.string.main_menu__search) -> "TAG_SEARCH"
                                    activity.getString(R.string.main_menu__categories) -> "TAG_CATEGORY_GRID"
                                    activity.getString(R.string.main_menu__news) -> "TAG_NEWS"
                                    activity.getString(R.string.main_menu__channels) -> "TAG_CHANNELS"
                                    activity.getString(R.string.main_menu__sport) -> "TAG_SPORTS_TABS"
                                    activity.getString(R.string.main_menu__clips) -> "TAG_CLIPS"
                                    "Engineering" -> "TAG_ENGINEERING"
                                    else -> throw IllegalArgumentException("Unknown menu item $menuItem")
                                }
                                activity.showFragment(manager, fragment, tag)
                            }

                            else -> Timber.d("Ignored menu event %s", event)
                        }
                    }

                    is TvHubViewModel.PageEvent.SelectPageEvent -> {
                        val pageId = event.pageId
                        val pageType = event.pageType
                        // STATIC_ALPHABETICAL uses its own fragment and ignores pageId. Every other
                        // type passes both pageId and its type value.
                        val fragment: Fragment = when (pageType) {
                            PageType.STATIC_ALPHABETICAL -> AllProgramsFragment()
                            else -> ContentPageFragment.newInstance(pageId, pageType.name)
                        }
                        // The reset happens after the fragment is built but before it is shown.
                        // Every page opened this way uses the same tag, "TAG_CONTENT_PAGE", and
                        // unlike a menu selection the back stack is not cleared.
                        activity.contentPageViewModel.resetState()
                        val manager = activity.supportFragmentManager
                        activity.showFragment(manager, fragment, "TAG_CONTENT_PAGE")
                    }

                    is TvHubViewModel.PageEvent.ShowPageOnSameMenu -> {
                        // Opens My Account or My List in the content area without changing the
                        // menu selection, hiding the header or clearing the back stack; both reset
                        // the ambient colour first.
                        when (event.showPageOption) {
                            TvHubViewModel.ShowPageOption.MY_ACCOUNT -> {
                                val manager = activity.supportFragmentManager
                                activity.colorViewModel.resetToInitialColor()
                                activity.showFragment(manager, MyAccountLBFragment(), "TAG_MY_ACCOUNT")
                            }
                            TvHubViewModel.ShowPageOption.MY_LIST -> {
                                val manager = activity.supportFragmentManager
                                activity.colorViewModel.resetToInitialColor()
                                activity.showFragment(manager, MyListFragment(), "TAG_MY_LIST")
                            }
                        }
                        // Focus moves into the newly shown content for either option.
                        activity.shiftFocusToFirstContentElement()
                    }

                    else -> Timber.d("Wrong TvHubContent: %s", event)
                }
            }

            3 -> {
                // Focus events carry the name of the area focus tried to leave and the D-pad
                // direction; null events are ignored.
                val event = value as TvHubViewModel.FocusSearchEvent?
                if (event != null) {
                    Timber.d("Search event received: %s", event)
                    val field = event.source
                    val focusSearchDirection = event.direction
                    // From the menu only RIGHT is handled, moving focus into the content; other
                    // directions do nothing here.
                    if (field == "MENU_FRAGMENT") {
                        when (focusSearchDirection) {
                            FocusSearchDirection.RIGHT -> activity.shiftFocusToFirstContentElement()
                            else -> {}
                        }
                    } else if (TvHubActivity.Companion.Tags.values().asList().map { it.name }.contains(field)) {
                        // For content fragments tagged with a Tags name, UP goes to the banner
                        // only if that fragment exists and isVisible returns true. Otherwise focus stays
                        // where it is.
                        when (focusSearchDirection) {
                            FocusSearchDirection.UP -> activity.supportFragmentManager
                                .findFragmentByTag("MESSAGE_BANNER_FRAGMENT")
                                ?.takeIf { it.isVisible }
                                ?.requestFocus()
                            // LEFT from any content fragment tagged with a Tags name returns focus
                            // to the menu.
                            FocusSearchDirection.LEFT -> activity.shiftFocusToMenu()
                            else -> {}
                        }
                    } else if (field == "MESSAGE_BANNER_FRAGMENT") {
                        when (focusSearchDirection) {
                            FocusSearchDirection.LEFT -> activity.shiftFocusToMenu()
                            // DOWN from the banner goes to whatever fragment currently sits in
                            // content_container; the extension below requests focus only if it
                            // implements FocusableFragment.
                            FocusSearchDirection.DOWN -> activity
                                .supportFragmentManager
                                .findFragmentById(R.id.content_container)
                                ?.requestFocus()
                            else -> {}
                        }
                    } else {
                        // Sources not matched above, including unknown strings, are only logged.
                        Timber.d("Ignored focus event: %s", event)
                    }
                }
            }

            // A true value opens the profile screen with the lobby shown and finishes the hub, so
            // it is removed from the back stack; false does nothing.
            4 -> if (value as Boolean) {
                val intent = ProfilesActivity.createIntent(activity, showLobby = true)
                activity.startActivity(intent)
                activity.finish()
            }

            else -> {
                val event = value as ColorEvent?
                if (event != null) {
                    // The animation starts from the colour currently set on the main container; if
                    // that background is not a ColorDrawable, the view model's initial colour is
                    // used instead.
                    val initialColor = (activity.binding.mainContainer.background as? ColorDrawable)?.color
                        ?: activity.colorViewModel.initialColor
                    // panelGradient is null when that background is not a VectorDrawable, and it
                    // is handed to its listener as is.
                    val panelGradient = activity.binding.panelGradient.background as? VectorDrawable

                    val colorAnimation = ValueAnimator.ofObject(
                        ArgbEvaluator(),
                        initialColor,
                        event.toAmbienceColor,
                    ).apply {
                        // Duration is the platform's short animation time in milliseconds,
                        // converted to Long for ValueAnimator.
                        duration = activity.resources
                            .getInteger(android.R.integer.config_shortAnimTime)
                            .toLong()
                        // Two listeners receive each animated frame: one built with the activity
                        // and type 0, one with the panel gradient and type 1.
                        addUpdateListener(TvHubAnimationListener(activity, 0))
                        addUpdateListener(TvHubAnimationListener(panelGradient, 1))
                    }
                    colorAnimation.start()
                }
            }
        }
    }

    /**
     * Lets fragments found by tag or id be focused: anything that is not a FocusableFragment,
     * including null, is skipped without error.
     */
    private fun Any?.requestFocus() {
        (this as? FocusableFragment)?.requestFocus()
    }
}
