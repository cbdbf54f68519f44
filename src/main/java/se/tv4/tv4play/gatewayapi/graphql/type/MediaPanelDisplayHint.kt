package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaPanelDisplayHint {
  public companion object {
    /**
     * This string is separate from the class name; a rename needs both updated.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaPanelDisplayHint")
  }
}
