package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class Menu {
  public companion object {
    /**
     * Companion val, so this is built once and then shared.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("Menu")
  }
}
