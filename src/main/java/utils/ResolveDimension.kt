package utils

import android.view.View

/** Pixel size of a dimen resource, read through this view's resources. */
fun View.resolveDimension(id: Int): Int = DimensionResolver.resolve(this, id)
