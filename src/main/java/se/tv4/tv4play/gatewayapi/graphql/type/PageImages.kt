package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class PageImages {
  public companion object {
    /**
     * Built once with the companion and reused by every caller.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("PageImages")
  }
}
