/*
 * Carries the paging window, query text and type list for a list search, plus a fixed upsell flag,
 * with value equality across all five fields.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class ListSearchInput(
  public val limit: Int,
  public val offset: Int,
  public val query: String,
  public val types: List<String?>,
) {
  /**
   * Always true and not settable through the constructor, so although equals and hashCode include
   * it, it does not make two instances differ.
   */
  public val includeUpsell: Boolean = true

  public override fun hashCode(): Int {
    // Starts the hash from the flag, then folds in each field with the 31 multiplier.
    var result = includeUpsell.hashCode()
    result = 31 * result + limit.hashCode()
    result = 31 * result + offset.hashCode()
    result = 31 * result + query.hashCode()
    result = 31 * result + types.hashCode()
    return result
  }

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ListSearchInput) return false

    if(includeUpsell != other.includeUpsell) return false
    if(limit != other.limit) return false
    if(offset != other.offset) return false
    if(query != other.query) return false
    if(types != other.types) return false

    return true
  }

  public override fun toString(): String = "ListSearchInput(includeUpsell=$includeUpsell, limit=$limit, offset=$offset, query=$query, types=$types)"
}
