package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class Misc {
  public companion object {
    /**
     * The literal name does not follow renames of this class.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("Misc")
  }
}
