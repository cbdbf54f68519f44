package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaIndexMovieItem {
  public companion object {
    /**
     * Initialised once per class load and returned as the same instance on every read.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaIndexMovieItem")
  }
}
