package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class PageContent {
  public companion object {
    /**
     * The string does not change when the class is renamed.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("PageContent")
  }
}
