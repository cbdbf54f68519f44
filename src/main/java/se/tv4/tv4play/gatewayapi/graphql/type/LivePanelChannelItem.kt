package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class LivePanelChannelItem {
  public companion object {
    /**
     * The name is written out as a string, so class renames do not update it.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("LivePanelChannelItem")
  }
}
