package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.ObjectType
import util.ObjectTypeBuilder

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MediaIndexContentList {
  public companion object {
    /**
     * Renaming this class leaves the string below unchanged; it is passed as written.
     */
    public val type: ObjectType = ObjectTypeBuilder.objectType("MediaIndexContentList")
  }
}
