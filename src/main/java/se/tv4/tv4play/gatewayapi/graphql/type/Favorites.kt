package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class Favorites {
  public companion object {
    /**
     * Companion val, so this is built once and shared by all readers.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("Favorites")
  }
}
