/*
 * Holds the GraphQL object type named StaticPageImages, built by DimensionResolver and exposed as
 * objectType.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.ObjectType
import utils.DimensionResolver

public class StaticPageImages {
  public companion object {
    public val objectType: ObjectType = DimensionResolver.objectType("StaticPageImages")
  }
}
