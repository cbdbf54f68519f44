/*
 * Describes the list-search GraphQL query for the Apollo Kotlin client. A ListSearchInput is sent
 * as the $input variable through serializeVariables and the generated variables adapter. The
 * server's listSearch field is aliased to result, so the parsed response lands in Data.result
 * rather than a listSearch property. Each item in the returned page may be a movie, series, clip,
 * sport event or page reference, and adapter() decodes it into one Item with a nullable slot per
 * kind. rootField() exposes the same selection tree in compiled form, and every class holds only
 * read-only values.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.ListSearchQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.ListSearchQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.Clip
import se.tv4.tv4play.gatewayapi.graphql.fragment.ListSearchPageInfo
import se.tv4.tv4play.gatewayapi.graphql.fragment.Movie
import se.tv4.tv4play.gatewayapi.graphql.fragment.PageReference
import se.tv4.tv4play.gatewayapi.graphql.fragment.Series
import se.tv4.tv4play.gatewayapi.graphql.fragment.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.selections.ListSearchQuerySelections
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchInput

@StabilityInferred(parameters = 1)
data class ListSearchQuery(
  val input: ListSearchInput
) : Query<ListSearchQuery.Data> {
  /**
   * obj() wraps the generated Data adapter for a whole JSON object; Apollo uses it to turn the
   * response into Data with its result field.
   */
  override fun adapter(): ObjectAdapter<Data> = ListSearchQuery_ResponseAdapter.Data.obj()

  /**
   * The alias "result: listSearch" in this text is why Data has a result property; renaming the
   * alias changes the response key the adapter must read.
   */
  override fun document(): String = OPERATION_DOCUMENT

  override fun id(): String = OPERATION_ID

  override fun name(): String = OPERATION_NAME

  /**
   * Roots the compiled selections at a field named "data" typed as the schema's Query type, with
   * listSearchFields beneath it mirroring the aliased result selection.
   */
  override fun rootField(): CompiledField {
    val builder = CompiledField.Builder(
      name = "data",
      type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
    ).selections(ListSearchQuerySelections.listSearchFields)
    return builder.build()
  }

  /**
   * $input is declared ListSearchInput! in the document, matching the non-null input property that
   * the variables adapter writes from this query.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ListSearchQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  companion object {
    /**
     * Returned unchanged by id(), alongside the document and name constants.
     */
    const val OPERATION_ID: String =
        "e741a9f01531edaaad5b84544e7b6464bf56784294a818084e73fe1a61537fcc"

    /**
     * items spreads five fragments on one selection; only the fragment whose type condition
     * matches an item's __typename contributes fields. In SportEvent, isLiveContent is aliased to
     * isLiveContentSportEvent, giving it a different response key from the isLiveContent that
     * Movie and Clip read in the same items selection. ListSearchPageInfo reports totalCountAll
     * split into clips, movies, pages, series and sportEvents.
     */
    const val OPERATION_DOCUMENT: String =
        "query ListSearchQuery(\$input: ListSearchInput!) { result: listSearch(input: \$input) { pageInfo { __typename ...ListSearchPageInfo } items { __typename ...Movie ...Series ...Clip ...SportEvent ...PageReference } } }  fragment ListSearchPageInfo on ListSearchPageInfo { hasNextPage nextPageOffset totalCountAll { clips movies pages series sportEvents } }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment Synopsis on Synopsis { brief medium long }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SeriesImages on SeriesImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment SeriesCredits on SeriesCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } hosts { __typename ...Credit } }  fragment Series on Series { id slug title label { __typename ...Label } editorialInfoText genres mediaClassification synopsis { __typename ...Synopsis } numberOfAvailableSeasons trailers { mp4 } images { __typename ...SeriesImages } credits { __typename ...SeriesCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled cdpPageOverride { id } upsell { tierName tierId labelText } }  fragment Clip on Clip { id title description slug images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } parent { __typename ... on ClipParentSeriesLink { id title } ... on ClipParentMovieLink { id title } } mediaClassification access { hasAccess } duration { __typename ...Duration } isLiveContent }  fragment SportEvent on SportEvent { id slug title genre league season round commentators country arena studio inStudio productionYear isLiveContentSportEvent: isLiveContent playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } synopsis { __typename ...Synopsis } images { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...ImageWithMeta } logo { __typename ...Image } brandLogo { __typename ...Image } } trailers { mp4 } access { hasAccess } upsell { tierName tierId labelText } isStartOverEnabled editorialInfoText humanCallToAction }  fragment PageImages on PageImages { image16x9 { __typename ...ImageWithMeta } logo { __typename ...Image } }  fragment PageReference on PageReference { id title images { __typename ...PageImages } }"

    /**
     * Returned by name() and equal to the operation name in OPERATION_DOCUMENT.
     */
    const val OPERATION_NAME: String = "ListSearchQuery"
  }

  /**
   * result holds the aliased listSearch field and is required for parsing to succeed.
   */
  @StabilityInferred(parameters = 1)
  data class Data(
    val result: Result
  ) : Query.Data

  /**
   * One page of search hits: pageInfo for paging and counts, items in response order.
   */
  @StabilityInferred(parameters = 1)
  data class Result(
    val pageInfo: PageInfo,
    val items: List<Item>
  )

  /**
   * Pairs the returned __typename with the ListSearchPageInfo fragment, which carries hasNextPage,
   * nextPageOffset and the per-kind totalCountAll counts.
   */
  @StabilityInferred(parameters = 1)
  data class PageInfo(
    val __typename: String,
    val listSearchPageInfo: ListSearchPageInfo
  )

  /**
   * One search hit, whose __typename decides which fragment property is filled. For example, an
   * item typed Movie fills movie and leaves series, clip, sportEvent and pageReference null. An
   * item whose type matches none of the five keeps only its __typename, with all five properties
   * null, so callers must check each slot rather than assume one is set.
   */
  @StabilityInferred(parameters = 1)
  data class Item(
    val __typename: String,
    val movie: Movie?,
    val series: Series?,
    val clip: Clip?,
    val sportEvent: SportEvent?,
    val pageReference: PageReference?
  )
}
