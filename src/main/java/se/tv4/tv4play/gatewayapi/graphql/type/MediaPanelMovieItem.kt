package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaPanelMovieItem {
  public companion object {
    /**
     * Companion val, initialised once per class load and then reused unchanged.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaPanelMovieItem")
  }
}
