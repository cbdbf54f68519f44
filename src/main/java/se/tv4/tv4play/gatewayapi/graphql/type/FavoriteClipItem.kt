package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class FavoriteClipItem {
  public companion object {
    /**
     * One instance per class load, since a companion val is initialised only once.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("FavoriteClipItem")
  }
}
