package app.tv.focus

import android.view.View

// kind identifies the owning card; every card handles the click the same way
class CardMoreButtonClickListener(
    kind: Int,
    private val onCardMoreButtonClicked: (View) -> Unit
) : View.OnClickListener {

    /**
     * The clicked view is passed on to the handler unchanged.
     */
    override fun onClick(view: View) {
        onCardMoreButtonClicked(view)
    }
}
