package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class EpisodesPanelItem {
  public companion object {
    /**
     * The string is independent of the class name; keep both in step when renaming.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("EpisodesPanelItem")
  }
}
