package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class LivePanelSportEventItem {
  public companion object {
    /**
     * The name literal is passed as written and is unaffected by renaming the class.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("LivePanelSportEventItem")
  }
}
