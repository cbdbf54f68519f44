/*
 * Describes the GraphQL operation that loads one media item by id and, when that item is a series,
 * the series together with its suggested episode. Apollo sends the document or its id, writes
 * mediaId and skipProgress through the variables adapter, and parses the response into Data. The
 * skipProgress flag is the one switch on the query's shape, since it decides whether episode
 * progress is requested.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.PersonalizedSeriesQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.PersonalizedSeriesQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesWithPersonalizedContent
import se.tv4.tv4play.gatewayapi.graphql.selections.PersonalizedSeriesQuerySelections

data class PersonalizedSeriesQuery(
  val mediaId: String,
  val skipProgress: Optional<Boolean?> = Optional.Absent,
) : Query<PersonalizedSeriesQuery.Data> {
  /**
   * Every instance returns the same identifier whatever mediaId or skipProgress hold; only the
   * variables differ between requests.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun adapter(): ObjectAdapter<Data> = PersonalizedSeriesQuery_ResponseAdapter.Data.obj(false)

  /**
   * The root field is named data on the Query type, and its selections come from the generated
   * selection set for media, which mirrors the structure of the document.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
  name = "data",
  type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
  ).selections(
  PersonalizedSeriesQuerySelections.mediaFields
  ).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Passes this instance to the variables adapter, so both mediaId and skipProgress are read
    // from these properties.
    PersonalizedSeriesQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
  }

  /**
   * media is nullable, so a response without an item for mediaId parses to Data holding null.
   */
  data class Data(
    val media: Media?,
  ) : Query.Data

  /**
   * onSeries is filled only when the item is a Series; for any other media type it stays null, so
   * callers must check it before reading series data.
   */
  data class Media(
    val __typename: String,
    val onSeries: OnSeries?,
  )

  /**
   * Holds the series as the SeriesWithPersonalizedContent fragment, whose selection adds
   * suggestedEpisode on top of the plain Series fields.
   */
  data class OnSeries(
    val __typename: String,
    val seriesWithPersonalizedContent: SeriesWithPersonalizedContent,
  )

  companion object {
    const val OPERATION_ID: String =
        "f1f41a506bdea58487118c71a9c302cfacce5a53c1fa75f25d60e682536476fa"

    const val OPERATION_DOCUMENT: String =
      "query PersonalizedSeriesQuery(${'$'}mediaId: ID!, ${'$'}skipProgress: Boolean = false ) { media(id: ${'$'}mediaId) { __typename ... on Series { __typename ...SeriesWithPersonalizedContent } } }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment Synopsis on Synopsis { brief medium long }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment SeriesImages on SeriesImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment SeriesCredits on SeriesCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } hosts { __typename ...Credit } }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Series on Series { id slug title label { __typename ...Label } editorialInfoText genres mediaClassification synopsis { __typename ...Synopsis } numberOfAvailableSeasons trailers { mp4 } images { __typename ...SeriesImages } credits { __typename ...SeriesCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled cdpPageOverride { id } upsell { tierName tierId labelText } }  fragment SeasonLink on SeasonLink { id title seasonId numberOfEpisodes }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Episode on Episode { id slug title extendedTitle synopsis { __typename ...Synopsis } seasonId series { id title genres allSeasonLinks { __typename ...SeasonLink } parentalRating { __typename ...ParentalRating } images { logo { __typename ...Image } main16x9 { __typename ...Image } } } episodeNumber playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } isLiveContentEpisode: isLiveContent parentalRating { __typename ...ParentalRating } images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled progress @skip(if: ${'$'}skipProgress) { percent timeLeft } isLiveContent access { hasAccess } duration { __typename ...Duration } parentalRating { __typename ...ParentalRating } mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SuggestedEpisode on SuggestedEpisode { id humanCallToAction episode { __typename ...Episode isStartOverEnabled } }  fragment SeriesWithPersonalizedContent on Series { __typename ...Series suggestedEpisode { __typename ...SuggestedEpisode } }"

    const val OPERATION_NAME: String = "PersonalizedSeriesQuery"
  }
}
