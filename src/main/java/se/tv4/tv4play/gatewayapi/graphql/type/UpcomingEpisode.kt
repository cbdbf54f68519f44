/*
 * Holds the GraphQL object type named UpcomingEpisode, built by DimensionResolver, exposed as
 * objectType, not type.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.ObjectType
import utils.DimensionResolver

public class UpcomingEpisode {
  public companion object {
    public val objectType: ObjectType = DimensionResolver.objectType("UpcomingEpisode")
  }
}
