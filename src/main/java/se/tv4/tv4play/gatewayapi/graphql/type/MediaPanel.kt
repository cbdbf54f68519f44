package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaPanel {
  public companion object {
    /**
     * The literal stays as written if the class is renamed.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaPanel")
  }
}
