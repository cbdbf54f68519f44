package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class PackagesPanel {
  public companion object {
    /**
     * The name is a literal, so keep it aligned with the class when renaming.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("PackagesPanel")
  }
}
