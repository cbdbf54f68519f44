package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MovieCredits {
  public companion object {
    /**
     * The string is written out, so renaming the class leaves it unchanged.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MovieCredits")
  }
}
