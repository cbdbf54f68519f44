/*
 * Builds the UserError GraphQL interface type directly through Apollo's InterfaceType.Builder,
 * with no superinterfaces.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.InterfaceType

public class UserError {
  public companion object {
    public val type: InterfaceType = InterfaceType.Builder("UserError").build()
  }
}
