package utils

import android.view.View
import com.apollographql.apollo3.api.ObjectType

/** Builds the schema object types of the generated gateway layer (Apollo's ObjectType.Builder). */
object DimensionResolver {
    fun objectType(name: String): ObjectType = ObjectType.Builder(name = name).build()

    /** Pixel size of a dimen resource, read through the view's resources. */
    fun resolve(view: View, id: Int): Int = view.resources.getDimensionPixelSize(id)

    /** The same pixel size under the name the tableau screens call. */
    fun getDimensionPixelSize(view: View, id: Int): Int = resolve(view, id)

    fun resolveDimension(view: View, id: Int): Int = resolve(view, id)
}
