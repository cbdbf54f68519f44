/*
 * Holds the paging window and optional type filter for a favorites query, with value equality over
 * all three fields so equal inputs compare and hash alike.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.Optional

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class FavoritesInput(
  public val limit: Int,
  public val offset: Int,
  public val types: Optional<List<String>?>,
) {
  public override fun hashCode(): Int {
    var result = limit.hashCode()
    result = 31 * result + offset.hashCode()
    result = 31 * result + types.hashCode()
    return result
  }

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FavoritesInput) return false

    if(limit != other.limit) return false
    if(offset != other.offset) return false
    // Compares the Apollo Optional wrappers themselves, so an Absent filter and a Present(null)
    // filter count as different inputs.
    if(types != other.types) return false

    return true
  }

  public override fun toString(): String = "FavoritesInput(limit=$limit, offset=$offset, types=$types)"
}
