package extensions

import android.view.View
import utils.DimensionResolver

/** Pixel size of a dimen resource, read through this view's resources (DimensionResolver.resolve). */
fun View.resolve(id: Int): Int = DimensionResolver.resolve(this, id)
