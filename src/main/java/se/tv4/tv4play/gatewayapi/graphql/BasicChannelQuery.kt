/*
 * Describes a GraphQL query that fetches one channel by its ID, for Apollo's Kotlin runtime. The
 * runtime calls serializeVariables to write channelId and sends either the text from document() or
 * the operation ID. It then decodes the response with adapter() into Data, whose nested Channel
 * and OnChannel wrap the shared BasicChannel fragment. rootField gives the compiled selection tree
 * for the channel field. The document text, the selections and the adapters must describe the same
 * fields, or parsing fails or fields go missing.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.BasicChannelQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.BasicChannelQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.BasicChannel
import se.tv4.tv4play.gatewayapi.graphql.selections.BasicChannelQuerySelections

@StabilityInferred(parameters = 0)
data class BasicChannelQuery(
    val channelId: String,
) : Query<BasicChannelQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Writes channelId as the value of the required $channelId variable declared in the document.
    BasicChannelQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): ObjectAdapter<Data> = BasicChannelQuery_ResponseAdapter.Data.obj(false)

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
  ).selections(BasicChannelQuerySelections.channelSelections).build()

  /**
   * channel is nullable because the channel(id:) field can come back as null, for example when no
   * channel has the given ID.
   */
  data class Data(
    val channel: Channel?,
  ) : Query.Data

  data class Channel(
    val __typename: String,
    val onChannel: OnChannel,
  )

  /**
   * Holds the fields picked by the inline "... on Channel" fragment. It is non-null, so every
   * returned channel is expected to meet that type condition.
   */
  data class OnChannel(
    val __typename: String,
    val basicChannel: BasicChannel,
  )

  companion object {
    const val OPERATION_ID: String =
        "11cb387830cfbabf2e564308e02e2f008eecf7fd6020f112e8f917dd686a8700"

    /**
     * The Image and BasicChannel fragments that the operation spreads are appended after it, so
     * the server receives one self-contained document.
     */
    const val OPERATION_DOCUMENT: String = "query BasicChannelQuery(\$channelId: ID!) { channel(id: \$channelId) { __typename ... on Channel { __typename ...BasicChannel } } }  fragment Image on Image { id source }  fragment BasicChannel on Channel { id images { logo { __typename ...Image } } upsell { tierName tierId labelText } }"

    const val OPERATION_NAME: String = "BasicChannelQuery"
  }
}
