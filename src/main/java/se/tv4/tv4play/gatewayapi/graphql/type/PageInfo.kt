package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class PageInfo {
  public companion object {
    /**
     * The literal is independent of the class name and survives renames.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("PageInfo")
  }
}
