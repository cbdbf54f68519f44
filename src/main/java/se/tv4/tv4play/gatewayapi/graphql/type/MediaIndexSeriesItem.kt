package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaIndexSeriesItem {
  public companion object {
    /**
     * Companion val, so a single instance is built and shared by all callers.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaIndexSeriesItem")
  }
}
