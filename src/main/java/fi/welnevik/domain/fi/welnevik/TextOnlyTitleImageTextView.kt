package fi.welnevik.domain.fi.welnevik

import android.content.Context
import android.util.AttributeSet
import fi.welnevik.TitleImageTextView

/**
 * A title view that shows text only; title images stay disabled.
 */
class TextOnlyTitleImageTextView : TitleImageTextView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Calls the super version directly because the override below ignores every call, keeping
        // title images off.
        super.setTitleImagesEnabled(false)
    }

    override fun setTitleImagesEnabled(enabled: Boolean) {}
}
