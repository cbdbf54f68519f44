/*
 * Holds the GraphQL object type named SurveyResultConfiguration, built by DimensionResolver and
 * exposed as type.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.ObjectType
import utils.DimensionResolver

public class SurveyResultConfiguration {
  public companion object {
    public val type: ObjectType = DimensionResolver.objectType("SurveyResultConfiguration")
  }
}
