/*
 * Builds the main menu entries, each an icon drawable paired with a label read from the context,
 * and picks the set by whether the stored user's active profile is a child profile.
 */
package se.tv4.tv4play.services.menu.impl

import android.content.Context
import fi.welnevik.R
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.services.menu.MenuService

/**
 * The user is read on every getMenuItems call, so a profile switch changes the next result without
 * rebuilding this object.
 */
class MenuServiceImpl(
    private val context: Context,
    private val buildConfig: TV4BuildConfig,
    private val userStore: UserStore,
) : MenuService {
    // Restricted users only get the basic navigation items.
    override fun getMenuItems(): List<MenuItem> =
        if (userStore.getUser().isActiveProfileChild) {
            // Child profile gets three items in this order: search, home, categories.
            listOfNotNull(
                MenuItem(R.drawable.ic_menu_item_search, context.getString(R.string.main_menu__search)),
                MenuItem(R.drawable.ic_menu_item_start, context.getString(R.string.main_menu__home)),
                MenuItem(R.drawable.ic_menu_item_categories, context.getString(R.string.main_menu__categories)),

            )
        } else {
            // Every other profile gets those same three first, then news, channels, sport and
            // clips, seven items in all.
            listOfNotNull(
                MenuItem(R.drawable.ic_menu_item_search, context.getString(R.string.main_menu__search)),
                MenuItem(R.drawable.ic_menu_item_start, context.getString(R.string.main_menu__home)),
                MenuItem(R.drawable.ic_menu_item_categories, context.getString(R.string.main_menu__categories)),
                MenuItem(R.drawable.ic_menu_item_news, context.getString(R.string.main_menu__news)),
                MenuItem(R.drawable.ic_menu_item_channels, context.getString(R.string.main_menu__channels)),
                MenuItem(R.drawable.ic_menu_item_sport, context.getString(R.string.main_menu__sport)),
                MenuItem(R.drawable.ic_menu_item_clips, context.getString(R.string.main_menu__clips)),
            )
        }
}
