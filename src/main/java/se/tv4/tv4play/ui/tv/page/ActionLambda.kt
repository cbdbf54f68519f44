/*
 * Routes a one-argument callback to one of several ContentPageCarousel handlers, chosen by the
 * type fixed at construction. Each branch casts the argument to the type its handler expects, so a
 * mismatched argument throws ClassCastException.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.sport.SportEvent

/**
 * A small lambda used for several carousel actions; [type] selects the action.
 */
class ActionLambda(
    private val carousel: ContentPageCarousel,
    private val type: Int
) : (Any?) -> Unit {

    override fun invoke(param: Any?) {
        // Any type outside 0 to 6, negatives included, falls to the clip branch.
        when (type) {
            0 -> carousel.onProgramAssetClicked(param as SportEvent)
            1 -> carousel.onProgramAssetFocused(param as SportEvent, MediaPanelCardDisplayRatio.LANDSCAPE)
            // After the cast, param is smart-cast to Page, so both its id and its type are passed
            // on.
            2 -> carousel.onPageClicked((param as Page).id, param.type)
            3 -> carousel.onChannelFocused(param as Channel, true)
            4 -> carousel.onChannelFocused(param as Channel, false)
            5 -> carousel.onProgramAssetFocused(param as ProgramAsset, MediaPanelCardDisplayRatio.LANDSCAPE)
            // Type 6 calls no handler; it stores the Int argument in scrollPositions under the key
            // "loading".
            6 -> carousel.scrollPositions.put("loading", param as Int)
            else -> carousel.onClipFocused(param as Clip)
        }
    }
}
