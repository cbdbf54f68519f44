package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class EpisodesPanelContent {
  public companion object {
    /**
     * Created once with the companion object and shared by every reference to it.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("EpisodesPanelContent")
  }
}
