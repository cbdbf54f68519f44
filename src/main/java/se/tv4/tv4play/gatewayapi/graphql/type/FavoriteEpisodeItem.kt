package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class FavoriteEpisodeItem {
  public companion object {
    /**
     * Renaming the Kotlin class does not change this string, which is passed as written.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("FavoriteEpisodeItem")
  }
}
