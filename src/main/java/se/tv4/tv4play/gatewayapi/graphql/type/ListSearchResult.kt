package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class ListSearchResult {
  public companion object {
    /**
     * The literal name is independent of the class name; renaming one leaves the other.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("ListSearchResult")
  }
}
