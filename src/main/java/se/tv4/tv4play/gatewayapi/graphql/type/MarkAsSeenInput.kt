/*
 * Wraps the single id of an item to mark as seen, with equality, hashing and toString all driven
 * by that id alone.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import androidx.compose.runtime.internal.StabilityInferred

@Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
@StabilityInferred(parameters = 0)
public class MarkAsSeenInput(
  public val id: String,
) {
  public override fun toString(): String = "MarkAsSeenInput(id=$id)"

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MarkAsSeenInput) return false

    if(id != other.id) return false

    return true
  }

  public override fun hashCode(): Int {
    // The hash is the id's own hash, which keeps it consistent with equals.
    var result = id.hashCode()
    return result
  }
}
