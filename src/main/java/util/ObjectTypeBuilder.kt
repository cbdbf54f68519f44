package util

import com.apollographql.apollo3.api.ObjectType

/** Builds the schema object types of the generated gateway layer (Apollo's ObjectType.Builder). */
object ObjectTypeBuilder {
    fun objectType(name: String): ObjectType = ObjectType.Builder(name = name).build()
}
