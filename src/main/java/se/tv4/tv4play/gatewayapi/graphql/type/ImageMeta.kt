package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class ImageMeta {
  public companion object {
    /**
     * The string is written out rather than taken from the class name.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("ImageMeta")
  }
}
