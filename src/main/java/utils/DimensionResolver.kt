package utils

import android.view.View
import com.apollographql.apollo3.api.ObjectType

/** Builds the schema object types of the generated gateway layer (Apollo's ObjectType.Builder). */
object DimensionResolver {
    fun objectType(name: String): ObjectType = ObjectType.Builder(name = name).build()

    /** Pixel size of a dimen resource, read through the view's resources. */
    fun resolve(view: View, id: Int): Int = view.resources.getDimensionPixelSize(id)
}
