/*
 * Describes the popular-media GraphQL query for Apollo: it asks for the first `limit` entries of
 * the popular list, and each entry is either a movie or a series with its full fragment fields.
 * The data class holds the only variable. The companion holds the fixed operation text, name and
 * id. The overrides give Apollo the adapters and field tree it needs to send the request and to
 * parse the reply. Parsing goes through PopularMediaQuery_ResponseAdapter into the nested Data,
 * PopularMedia and Item tree, where each item's concrete type decides which of its two wrapper
 * fields is filled.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.PopularMediaQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.PopularMediaQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.PopularMediaQuerySelections

/**
 * limit is the only variable and is declared as the non-null Int $limit in the document, so every
 * instance must carry a value.
 */
data class PopularMediaQuery(
  val limit: Int
) : Query<PopularMediaQuery.Data> {
  /**
   * Apollo can send this fixed id in place of the full document when persisted queries are in use,
   * so the id has to stay paired with OPERATION_DOCUMENT.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The reply is parsed through the Data adapter, wrapped as an object adapter with buffering
   * turned off.
   */
  override fun adapter(): ObjectAdapter<Data> = PopularMediaQuery_ResponseAdapter.Data.obj(false)

  override fun rootField(): CompiledField {
    // The schema's Query type is named in full because the imported Apollo Query interface already
    // takes the short name. The selections give Apollo's normalized cache the field tree of the
    // reply.
    return CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Query.type).selections(PopularMediaQuerySelections.popularMediaQuery).build()
  }

  /**
   * Hands this instance to the variables adapter, which reads limit from it and writes it into the
   * variables object sent with the document.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) : Unit = PopularMediaQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)

  companion object {
    const val OPERATION_ID: String =
        "9ba6a4569d70e644beb78112c7af96e780cfd13e0e71aa3a695e46d236764803"

    // The offset is fixed at 0, so the query only ever fetches the head of the list: limit = 10
    // asks for items 0 through 9. ${'$'} puts a literal dollar sign into the text, because a bare
    // $limit would be read as a Kotlin string template.
    val OPERATION_DOCUMENT: String = "query PopularMediaQuery(${'$'}limit: Int!) { popularMedia(input: { offset: 0 limit: ${'$'}limit } ) { items { __typename ... on PopularMediaMovieItem { movie { __typename ...Movie } } ... on PopularMediaSeriesItem { series { __typename ...Series } } } } }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment Synopsis on Synopsis { brief medium long }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SeriesImages on SeriesImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment SeriesCredits on SeriesCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } hosts { __typename ...Credit } }  fragment Series on Series { id slug title label { __typename ...Label } editorialInfoText genres mediaClassification synopsis { __typename ...Synopsis } numberOfAvailableSeasons trailers { mp4 } images { __typename ...SeriesImages } credits { __typename ...SeriesCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled cdpPageOverride { id } upsell { tierName tierId labelText } }"

    val OPERATION_NAME: String = "PopularMediaQuery"
  }

  data class Data(
    val popularMedia: PopularMedia
  ) : Query.Data

  data class PopularMedia(
    val items: List<Item>
  )

  /**
   * __typename tells which inline fragment matched. A PopularMediaMovieItem fills
   * onPopularMediaMovieItem, a PopularMediaSeriesItem fills onPopularMediaSeriesItem, and an item
   * of any other type leaves both null, so readers must check both fields.
   */
  data class Item(
    val __typename: String,
    val onPopularMediaMovieItem: OnPopularMediaMovieItem?,
    val onPopularMediaSeriesItem: OnPopularMediaSeriesItem?
  )

  data class OnPopularMediaMovieItem(
    val movie: Movie
  )

  data class OnPopularMediaSeriesItem(
    val series: Series
  )

  /**
   * Wraps the shared Movie fragment. The fragment is named in full because this nested class takes
   * the short name Movie, and Series below does the same for the same reason.
   */
  data class Movie(
    val __typename: String,
    val movie: se.tv4.tv4play.gatewayapi.graphql.fragment.Movie
  )

  data class Series(
    val __typename: String,
    val series: se.tv4.tv4play.gatewayapi.graphql.fragment.Series
  )
}
