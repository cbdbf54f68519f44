/*
 * A callable object that takes a FocusProperties and hands it, together with the stored
 * FocusRequester, to FocusItemList.setFocusLinks.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList

class FocusPropertiesLambda(
    val focusItemList: FocusItemList,
    val focusRequester: FocusRequester,
    val caseIndex: Int,
) : Function1<FocusProperties, Unit> {
    override fun invoke(properties: FocusProperties) {
        // Both branches make the same call, so every caseIndex value, 0 or any other, gives the
        // same result.
        when (caseIndex) {
            0 -> focusItemList.setFocusLinks(properties, focusRequester)
            else -> focusItemList.setFocusLinks(properties, focusRequester)
        }
    }
}
