package app.runnables

import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.SurveyPollViewHolder
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

/**
 * Shared delayed action; [kind] selects which captured action runs. Kind 16 places the survey poll
 * vote for the selected option once the vote animation has shown.
 */
class SwitchRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            16 -> {
                val viewHolder = first as SurveyPollViewHolder
                val item = second as CdpPageItem.SurveyPollItem
                val optionId = third as String
                viewHolder.onVotePlaced(item, optionId)
            }
        }
    }
}
