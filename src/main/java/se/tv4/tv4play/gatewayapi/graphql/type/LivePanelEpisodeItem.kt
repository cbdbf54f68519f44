package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class LivePanelEpisodeItem {
  public companion object {
    /**
     * This string does not follow the class name; change both together when renaming.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("LivePanelEpisodeItem")
  }
}
