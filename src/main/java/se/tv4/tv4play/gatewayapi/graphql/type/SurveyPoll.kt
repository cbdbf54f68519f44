/*
 * Holds the GraphQL object type named SurveyPoll, built by DimensionResolver, exposed as type.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.ObjectType
import utils.DimensionResolver

public class SurveyPoll {
  public companion object {
    public val type: ObjectType = DimensionResolver.objectType("SurveyPoll")
  }
}
