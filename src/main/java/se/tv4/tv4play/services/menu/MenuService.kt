/*
 * Supplies the app's menu items as one list, read in a single call.
 */
package se.tv4.tv4play.services.menu

import se.tv4.tv4play.domain.model.menu.MenuItem

interface MenuService {
    fun getMenuItems(): List<MenuItem>
}
