/*
 * Defines a parameterless GraphQL query that lists the channels on the page with id "channels".
 * Each channel's BasicChannel fragment is read from every panel of type ChannelPanel. The response
 * is parsed by adapter() along the path Data, Page, Content, Panel, OnChannelPanel, Content1,
 * Item, Channel and then the BasicChannel fragment. With no variables and no state,
 * serializeVariables writes nothing, and equality and hashing depend only on the class.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.TableauChannelsQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.BasicChannel
import se.tv4.tv4play.gatewayapi.graphql.selections.TableauChannelsQuerySelections

@StabilityInferred(parameters = 0)
public class TableauChannelsQuery : Query<TableauChannelsQuery.Data> {
  public override fun adapter(): ObjectAdapter<Data> = TableauChannelsQuery_ResponseAdapter.Data.obj(false)

  /**
   * Both content selections hard-code limit 100 and offset 0. Only the first 100 panels are
   * requested, and within each ChannelPanel only its first 100 items. trimIndent removes the
   * leading indentation and the surrounding blank lines of the raw string.
   */
  public override fun document(): String = """
      query TableauChannelsQuery { page(id: "channels") { content(input: { limit: 100 offset: 0 } ) { panels { __typename ... on ChannelPanel { content(input: { limit: 100 offset: 0 } ) { items { channel { __typename ...BasicChannel } } } } } } } }  fragment Image on Image { id source }  fragment BasicChannel on Channel { id images { logo { __typename ...Image } } upsell { tierName tierId labelText } }
    """.trimIndent()

  public override fun name(): String = "TableauChannelsQuery"

  public override fun id(): String = "2d6ba6a0282859ad45c30799f395be342873609b2a3e2b2655fb9e947ecc4f76"

  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
  )
  .selections(TableauChannelsQuerySelections.pageFields)
  .build()

  /**
   * Left empty because the document declares no variables.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit {
  }

  /**
   * The class holds no fields, so any instance equals any other. hashCode returns the class hash
   * so that equal instances share one hash.
   */
  public override fun equals(other: Any?): Boolean = other != null && other is TableauChannelsQuery

  public override fun hashCode(): Int = TableauChannelsQuery::class.hashCode()

  /**
   * page is nullable, so a missing "channels" page yields null here rather than a parse failure.
   */
  @StabilityInferred(parameters = 0)
  public data class Data(
    public val page: Page?,
  ) : Query.Data

  @StabilityInferred(parameters = 0)
  public data class Page(
    public val content: Content,
  )

  @StabilityInferred(parameters = 0)
  public data class Content(
    public val panels: List<Panel>,
  )

  /**
   * onChannelPanel is null for every panel whose __typename is not ChannelPanel. Those panels
   * carry only their type name.
   */
  @StabilityInferred(parameters = 0)
  public data class Panel(
    public val __typename: String,
    public val onChannelPanel: OnChannelPanel?,
  )

  @StabilityInferred(parameters = 0)
  public data class OnChannelPanel(
    public val content: Content1,
  )

  /**
   * Holds the items of the inner content selection. Its name differs from Content because that
   * name already holds the page-level panels.
   */
  @StabilityInferred(parameters = 0)
  public data class Content1(
    public val items: List<Item>,
  )

  @StabilityInferred(parameters = 0)
  public data class Item(
    public val channel: Channel,
  )

  @StabilityInferred(parameters = 0)
  public data class Channel(
    public val __typename: String,
    public val basicChannel: BasicChannel,
  )

  public companion object
}
