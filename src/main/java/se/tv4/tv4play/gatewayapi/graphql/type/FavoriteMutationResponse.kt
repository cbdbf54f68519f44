package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class FavoriteMutationResponse {
  public companion object {
    /**
     * Initialised once with the companion, then returned unchanged on every later read.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("FavoriteMutationResponse")
  }
}
