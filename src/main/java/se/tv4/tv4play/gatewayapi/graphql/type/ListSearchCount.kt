package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class ListSearchCount {
  public companion object {
    /**
     * A class rename does not touch this string, which is passed exactly as written.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("ListSearchCount")
  }
}
