/*
 * Holds the GraphQL object type named UpcomingEpisodeUpsell, built by DimensionResolver and
 * exposed as type.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.ObjectType
import utils.DimensionResolver

public class UpcomingEpisodeUpsell {
  public companion object {
    public val type: ObjectType = DimensionResolver.objectType("UpcomingEpisodeUpsell")
  }
}
