/*
 * Describes a GraphQL query that fetches search history for a SearchHistoryInput and maps the
 * reply into Kotlin types. Apollo writes the input through serializeVariables, sends the document
 * or the fixed id, and parses the reply with the response adapter into Data. Data's result holds
 * the searchHistory field under the alias result. Result pairs paging data with a SearchItems
 * fragment, whose items may be movies, series, clips, sport events or page references. rootField
 * and the selections object describe the same shape against the schema's Query type.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.SearchHistoryQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.SearchHistoryQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.SearchItems
import se.tv4.tv4play.gatewayapi.graphql.selections.SearchHistoryQuerySelections
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryInput

/**
 * input is the only variable. The document declares it as SearchHistoryInput!, and the Kotlin
 * property is non-null to match.
 */
@StabilityInferred(parameters = 1)
data class SearchHistoryQuery(
  val input: SearchHistoryInput
) : Query<SearchHistoryQuery.Data> {
  /**
   * A fixed operation id that Apollo can send in place of the document text, so it must be kept in
   * step with OPERATION_DOCUMENT.
   */
  override fun id(): String =
      "63a729ab71e8294e6ed3863adbb2a3b6c889312f5ffefd29c4615f50905be034"

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Writes input as a JSON object under the name input, matching $input in the document.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters)
      = SearchHistoryQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters,
      this)

  /**
   * obj(false) wraps the Data adapter as an object adapter with buffering turned off.
   */
  override fun adapter(): ObjectAdapter<Data> = SearchHistoryQuery_ResponseAdapter.Data.obj(
      false)

  /**
   * The root is typed as Query here, not Mutation. The selections object must list the same
   * fields, aliases and fragments as OPERATION_DOCUMENT.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
          name = "data",
          type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
      )
      .selections(SearchHistoryQuerySelections.searchHistoryFields)
      .build()

  /**
   * The property follows the alias result in the document, not the schema field name
   * searchHistory.
   */
  @StabilityInferred(parameters = 1)
  data class Data(
    val result: Result
  ) : Query.Data

  /**
   * pageInfo comes from a nested selection. searchItems comes from the SearchItems fragment spread
   * directly on the result object, so its items sit on the same level as pageInfo.
   */
  @StabilityInferred(parameters = 1)
  data class Result(
    val __typename: String,
    val pageInfo: PageInfo,
    val searchItems: SearchItems
  )

  /**
   * This wrapper shares its simple name with the PageInfo fragment type, so the fragment type is
   * written fully qualified. The wrapper holds __typename and the hasNextPage, nextPageOffset and
   * totalCount data from the fragment.
   */
  @StabilityInferred(parameters = 1)
  data class PageInfo(
    val __typename: String,
    val pageInfo: se.tv4.tv4play.gatewayapi.graphql.fragment.PageInfo
  )

  companion object {
    /**
     * Every fragment reached through a spread is defined once in this string, starting from
     * SearchItems and PageInfo and going down to leaves such as Image and Color. Each items entry
     * spreads five fragments, and only the one matching its __typename contributes fields. An item
     * of any other type carries only __typename. Clip reads its parent through inline fragments on
     * two link types. SportEvent aliases isLiveContent as isLiveContentSportEvent, which gives it
     * a response key distinct from the isLiveContent that Movie and Clip select in the same items
     * list.
     */
    const val OPERATION_DOCUMENT: String =
        "query SearchHistoryQuery(${'$'}input: SearchHistoryInput!) { result: searchHistory(input: ${'$'}input) { __typename pageInfo { __typename ...PageInfo } ...SearchItems } }" +
        "  fragment PageInfo on PageInfo { hasNextPage nextPageOffset totalCount }" +
        "  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }" +
        "  fragment Synopsis on Synopsis { brief medium long }" +
        "  fragment Image on Image { id source }" +
        "  fragment Color on Color { hex }" +
        "  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }" +
        "  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }" +
        "  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }" +
        "  fragment DateTime on DateTime { readableDateTime readableDate isoString }" +
        "  fragment Duration on Duration { readableShort seconds }" +
        "  fragment Country on Country { countryCode name }" +
        "  fragment ActorCredit on Actor { characterName name type }" +
        "  fragment Credit on Credit { name type }" +
        "  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }" +
        "  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }" +
        "  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }" +
        "  fragment SeriesImages on SeriesImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }" +
        "  fragment SeriesCredits on SeriesCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } hosts { __typename ...Credit } }" +
        "  fragment Series on Series { id slug title label { __typename ...Label } editorialInfoText genres mediaClassification synopsis { __typename ...Synopsis } numberOfAvailableSeasons trailers { mp4 } images { __typename ...SeriesImages } credits { __typename ...SeriesCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled cdpPageOverride { id } upsell { tierName tierId labelText } }" +
        "  fragment Clip on Clip { id title description slug images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } parent { __typename ... on ClipParentSeriesLink { id title } ... on ClipParentMovieLink { id title } } mediaClassification access { hasAccess } duration { __typename ...Duration } isLiveContent }" +
        "  fragment SportEvent on SportEvent { id slug title genre league season round commentators country arena studio inStudio productionYear isLiveContentSportEvent: isLiveContent playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } synopsis { __typename ...Synopsis } images { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...ImageWithMeta } logo { __typename ...Image } brandLogo { __typename ...Image } } trailers { mp4 } access { hasAccess } upsell { tierName tierId labelText } isStartOverEnabled editorialInfoText humanCallToAction }" +
        "  fragment PageImages on PageImages { image16x9 { __typename ...ImageWithMeta } logo { __typename ...Image } }" +
        "  fragment PageReference on PageReference { id title images { __typename ...PageImages } }" +
        "  fragment SearchItems on SearchHistoryResult { items { __typename ...Movie ...Series ...Clip ...SportEvent ...PageReference } }"

    /**
     * Must equal the operation name written after query in OPERATION_DOCUMENT.
     */
    const val OPERATION_NAME: String = "SearchHistoryQuery"
  }
}
