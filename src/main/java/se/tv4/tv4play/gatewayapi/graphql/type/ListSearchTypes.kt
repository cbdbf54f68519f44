package se.tv4.tv4play.gatewayapi.graphql.type

/**
 * The schema's ListSearchTypes enum: the kinds of items a list search can return.
 */
public enum class ListSearchTypes(
  public val rawValue: String,
) {
  MOVIE("MOVIE"),
  SERIES("SERIES"),
  CLIP("CLIP"),
  SPORT_EVENT("SPORT_EVENT"),
  PAGE("PAGE"),

  /**
   * A value the server knows and this client's schema does not.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  public companion object {
    public fun safeValueOf(rawValue: String): ListSearchTypes =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
