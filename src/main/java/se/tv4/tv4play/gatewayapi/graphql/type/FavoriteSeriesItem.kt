package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class FavoriteSeriesItem {
  public companion object {
    /**
     * The name string is written out, not derived from the class, so renames skip it.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("FavoriteSeriesItem")
  }
}
