/*
 * Describes one GraphQL query for the Apollo Kotlin client. An instance carries the FavoritesInput
 * variable, and serializeVariables hands it to the variables adapter when a request is built.
 * adapter() supplies the parser that turns the response JSON into the nested Data → Favorites →
 * PageInfo/Item classes. document() gives the full query text with every fragment it spreads, and
 * rootField() gives the same selection tree in compiled form. All properties are read-only vals,
 * and as a data class two queries with equal input are equal.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.FavoritesQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.FavoritesQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.Favorite
import se.tv4.tv4play.gatewayapi.graphql.selections.FavoritesQuerySelections
import se.tv4.tv4play.gatewayapi.graphql.type.FavoritesInput

@StabilityInferred(parameters = 1)
data class FavoritesQuery(
  val input: FavoritesInput
) : Query<FavoritesQuery.Data> {
  /**
   * obj() wraps the generated Data adapter so it reads and writes a whole JSON object; the result
   * is what Apollo uses to build Data from the response.
   */
  override fun adapter(): ObjectAdapter<Data> = FavoritesQuery_ResponseAdapter.Data.obj()

  /**
   * The text must match the response adapter and FavoritesQuerySelections field for field, since
   * the parser expects exactly the keys this document asks for.
   */
  override fun document(): String = OPERATION_DOCUMENT

  override fun id(): String = OPERATION_ID

  override fun name(): String = OPERATION_NAME

  /**
   * Builds the root of the compiled selection tree: a field named "data" typed as the schema's
   * Query type, whose children are favoritesFields, so response data can be walked by selection
   * without reparsing the document text.
   */
  override fun rootField(): CompiledField {
    val builder = CompiledField.Builder(
      name = "data",
      type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
    ).selections(FavoritesQuerySelections.favoritesFields)
    return builder.build()
  }

  /**
   * The document declares $input as FavoritesInput!, so the non-null input property is always
   * written as that variable; the adapter receives this query and reads input from it.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    FavoritesQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  companion object {
    /**
     * Returned unchanged by id(); it is kept as a constant next to the document and name it pairs
     * with.
     */
    const val OPERATION_ID: String =
        "0343b91bd7bc13eb2d220b32f248504051272b376ba9c6e967dc520ec76c170a"

    /**
     * The favorites field selects pageInfo and items, and the Favorite fragment branches by
     * __typename into movie, series or clip, each spreading its own fragment tree; editing any
     * fragment here means the adapters and selections must change with it.
     */
    const val OPERATION_DOCUMENT: String =
        "query FavoritesQuery(\$input: FavoritesInput!) { favorites(input: \$input) { pageInfo { __typename ...PageInfo } items { __typename ...Favorite } } }  fragment PageInfo on PageInfo { hasNextPage nextPageOffset totalCount }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment Synopsis on Synopsis { brief medium long }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SeriesImages on SeriesImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment SeriesCredits on SeriesCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } hosts { __typename ...Credit } }  fragment Series on Series { id slug title label { __typename ...Label } editorialInfoText genres mediaClassification synopsis { __typename ...Synopsis } numberOfAvailableSeasons trailers { mp4 } images { __typename ...SeriesImages } credits { __typename ...SeriesCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled cdpPageOverride { id } upsell { tierName tierId labelText } }  fragment Clip on Clip { id title description slug images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } parent { __typename ... on ClipParentSeriesLink { id title } ... on ClipParentMovieLink { id title } } mediaClassification access { hasAccess } duration { __typename ...Duration } isLiveContent }  fragment Favorite on Favorite { __typename ... on FavoriteMovieItem { movie { __typename ...Movie } } ... on FavoriteSeriesItem { series { __typename ...Series } } ... on FavoriteClipItem { clip { __typename ...Clip } } }"

    /**
     * Returned by name() and matches the operation name inside OPERATION_DOCUMENT.
     */
    const val OPERATION_NAME: String = "FavoritesQuery"
  }

  /**
   * Holds the single favorites field, non-null here just as the parsed response requires it to be
   * present.
   */
  @StabilityInferred(parameters = 1)
  data class Data(
    val favorites: Favorites
  ) : Query.Data

  /**
   * One page of results: pageInfo describes the page and items holds its entries in response
   * order, which may be an empty list.
   */
  @StabilityInferred(parameters = 1)
  data class Favorites(
    val pageInfo: PageInfo,
    val items: List<Item>
  )

  /**
   * Keeps the returned __typename next to the PageInfo fragment, which carries hasNextPage,
   * nextPageOffset and totalCount.
   */
  @StabilityInferred(parameters = 1)
  data class PageInfo(
    val __typename: String,
    val pageInfo: se.tv4.tv4play.gatewayapi.graphql.fragment.PageInfo
  )

  /**
   * Each entry's favorite fragment holds whichever of the movie, series or clip branches matched
   * the entry's __typename.
   */
  @StabilityInferred(parameters = 1)
  data class Item(
    val __typename: String,
    val favorite: Favorite
  )
}
