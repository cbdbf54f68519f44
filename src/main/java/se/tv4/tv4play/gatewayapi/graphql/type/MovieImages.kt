package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MovieImages {
  public companion object {
    /**
     * Companion val, built once and shared by every reference.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MovieImages")
  }
}
