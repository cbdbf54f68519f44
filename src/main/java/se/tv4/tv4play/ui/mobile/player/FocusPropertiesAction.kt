/*
 * Wraps a FocusItemList so that invoking it with a FocusProperties sets that list's focus links to
 * the first and optional second button. Every kind value takes this same path.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

import se.tv4.nordicplayer.ui.FocusItemList

class FocusPropertiesAction(
    val focusItemList: FocusItemList,
    val firstButton: FocusRequester,
    val secondButton: FocusRequester?,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (kind) {
            else -> focusItemList.setFocusLinks(
                focusProperties = it as FocusProperties,
                firstButton = firstButton,
                secondButton = secondButton
            )
        }
    }
}
