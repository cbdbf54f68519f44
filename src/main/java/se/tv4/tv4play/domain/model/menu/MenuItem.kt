package se.tv4.tv4play.domain.model.menu

import androidx.annotation.DrawableRes

/**
 * One entry of the TV hub menu. The hub picks the fragment to show by [title].
 */
data class MenuItem(
    @DrawableRes val iconResId: Int?,
    val title: String,
    val type: MenuItemType = MenuItemType.BROWSABLE,
)
