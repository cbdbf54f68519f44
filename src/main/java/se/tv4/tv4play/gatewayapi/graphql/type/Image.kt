package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class Image {
  public companion object {
    /**
     * Built once with the companion; renaming the class leaves this literal as is.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("Image")
  }
}
