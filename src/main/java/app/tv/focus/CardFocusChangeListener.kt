package app.tv.focus

import android.view.View
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard

// kind identifies the focused part of the card; all parts report focus the same way
class CardFocusChangeListener(private val card: TV4FullDescriptionCard, kind: Int) : View.OnFocusChangeListener {

    /**
     * Only hasFocus is forwarded, so a null view is accepted.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        card.onCardFocusChange(hasFocus)
    }
}
