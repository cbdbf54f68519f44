package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaPanelSeriesItem {
  public companion object {
    /**
     * The name is passed as a literal, so class renames do not alter it.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaPanelSeriesItem")
  }
}
