package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaPanelContent {
  public companion object {
    /**
     * Built once when the companion initialises and shared by every reference.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaPanelContent")
  }
}
