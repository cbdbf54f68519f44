package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaIndexResultsPageInfo {
  public companion object {
    /**
     * The name is a literal, not derived from the class, so keep them aligned.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaIndexResultsPageInfo")
  }
}
