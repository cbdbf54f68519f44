/*
 * Defines a GraphQL query that fetches a tableau for one TableauInput and reads sport-event
 * details only from items whose type is TableauSportItem. The Apollo runtime sends document()
 * together with the variables that serializeVariables writes. It then parses the JSON reply
 * through adapter() into the nested Data, Tableau, OnTableauSportItem and SportEvent classes.
 * Because this is a data class over its single input, two queries with equal input compare equal.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.SportTableauQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.SportTableauQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.SportTableauQuerySelections
import se.tv4.tv4play.gatewayapi.graphql.type.TableauInput

@StabilityInferred(parameters = 0)
public data class SportTableauQuery(
  public val input: TableauInput,
) : Query<SportTableauQuery.Data> {
  public override fun adapter(): ObjectAdapter<Data> = SportTableauQuery_ResponseAdapter.Data.obj(false)

  /**
   * The operation is followed by every fragment it spreads, directly or through SportEvent, so the
   * request carries each definition the server must resolve. isLiveContent is aliased to
   * isLiveContentSportEvent, so the response key and the fragment field use that alias. Tableau
   * items of any other type select only __typename.
   */
  public override fun document(): String = "query SportTableauQuery(\$input: TableauInput!) { tableau(input: \$input) { __typename ... on TableauSportItem { sportEvent { __typename ...SportEvent } } } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Synopsis on Synopsis { brief medium long }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment SportEvent on SportEvent { id slug title genre league season round commentators country arena studio inStudio productionYear isLiveContentSportEvent: isLiveContent playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } synopsis { __typename ...Synopsis } images { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...ImageWithMeta } logo { __typename ...Image } brandLogo { __typename ...Image } } trailers { mp4 } access { hasAccess } upsell { tierName tierId labelText } isStartOverEnabled editorialInfoText humanCallToAction }"

  public override fun name(): String = "SportTableauQuery"

  public override fun id(): String = "7b928dd082f4f0e923a75919f58652e562d02c7257688d15d4dcc4f45913739e"

  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
  )
  .selections(SportTableauQuerySelections.tableauFields)
  .build()

  /**
   * Delegates to the generated variables adapter, which writes the single input under the $input
   * name. The document declares it as TableauInput!, so it may not be null.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit = SportTableauQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * The tableau list is non-null. An empty tableau parses to an empty list, not null.
   */
  @StabilityInferred(parameters = 0)
  public data class Data(
    public val tableau: List<Tableau>,
  ) : Query.Data

  /**
   * The __typename value decides whether the inline fragment applies. For example, an item of any
   * type other than TableauSportItem keeps its type name and has onTableauSportItem set to null.
   */
  @StabilityInferred(parameters = 0)
  public data class Tableau(
    public val __typename: String,
    public val onTableauSportItem: OnTableauSportItem?,
  )

  @StabilityInferred(parameters = 0)
  public data class OnTableauSportItem(
    public val sportEvent: SportEvent,
  )

  /**
   * Pairs the __typename that the selection requests with the parsed SportEvent fragment, so
   * callers reach the event fields through the sportEvent property.
   */
  @StabilityInferred(parameters = 0)
  public data class SportEvent(
    public val __typename: String,
    public val sportEvent: se.tv4.tv4play.gatewayapi.graphql.fragment.SportEvent,
  )

  public companion object
}
