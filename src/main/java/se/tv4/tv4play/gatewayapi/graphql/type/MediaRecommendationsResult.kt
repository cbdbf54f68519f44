package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaRecommendationsResult {
  public companion object {
    /**
     * Created once with the companion object and shared across all readers.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaRecommendationsResult")
  }
}
