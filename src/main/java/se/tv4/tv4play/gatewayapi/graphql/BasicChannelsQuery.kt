/*
 * Describes a GraphQL query without arguments that fetches every channel as a list, each reduced
 * to the shared BasicChannel fragment. Apollo's runtime sends the document or its ID, writes no
 * variables, and decodes the response through adapter() into Data. rootField supplies the compiled
 * selection tree for the channels field. The shape matches the single-channel query apart from the
 * list and the missing ID argument.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.BasicChannelsQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.BasicChannel
import se.tv4.tv4play.gatewayapi.graphql.selections.BasicChannelsQuerySelections

@StabilityInferred(parameters = 0)
class BasicChannelsQuery : Query<BasicChannelsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // This query has no variables.
  }

  /**
   * Because the query has no properties, instances are compared by class alone, so two separately
   * created queries count as equal.
   */
  override fun equals(other: Any?): Boolean = other != null && other.javaClass == BasicChannelsQuery::class.java

  /**
   * Returns the same value for every instance, which keeps hashCode consistent with equals.
   */
  override fun hashCode(): Int = BasicChannelsQuery::class.hashCode()

  override fun adapter(): ObjectAdapter<Data> = BasicChannelsQuery_ResponseAdapter.Data.obj(false)

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
  ).selections(BasicChannelsQuerySelections.channelsSelections).build()

  /**
   * channels is a non-null list, so an empty JSON array decodes to an empty list rather than null.
   */
  data class Data(
    val channels: List<Channel>,
  ) : Query.Data

  data class Channel(
    val __typename: String,
    val onChannel: OnChannel,
  )

  data class OnChannel(
    val __typename: String,
    val basicChannel: BasicChannel,
  )

  companion object {
    const val OPERATION_ID: String =
        "5c9c61670db572a11a23590fa086f627d99422bfd5467787716d8100a2451bba"

    /**
     * Carries the same Image and BasicChannel fragment text as the single-channel query. Appending
     * the fragment definitions after the operation lets the server resolve ...BasicChannel.
     */
    const val OPERATION_DOCUMENT: String = "query BasicChannelsQuery { channels { __typename ... on Channel { __typename ...BasicChannel } } }  fragment Image on Image { id source }  fragment BasicChannel on Channel { id images { logo { __typename ...Image } } upsell { tierName tierId labelText } }"

    const val OPERATION_NAME: String = "BasicChannelsQuery"
  }
}
