/*
 * Calls the sports card's onViewFocused when a view gains focus and does nothing when it loses
 * focus.
 */
package app.tv.focus

import android.view.View

import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgSportsCard

class EpgSportsCardFocusHandler(
    private val card: Tv4EpgSportsCard,
    private val caseIndex: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (caseIndex) {
            0 -> {
                if (hasFocus) {
                    // view!! throws NullPointerException if the listener is called with a null
                    // view while gaining focus.
                    card.onViewFocused(view!!)
                }
            }

            else -> {
                if (hasFocus) {
                    card.onViewFocused(view!!)
                }
            }
        }
    }
}
