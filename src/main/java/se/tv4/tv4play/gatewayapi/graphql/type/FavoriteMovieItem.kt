package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class FavoriteMovieItem {
  public companion object {
    /**
     * The literal below stays the same if the class is renamed; update it separately.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("FavoriteMovieItem")
  }
}
