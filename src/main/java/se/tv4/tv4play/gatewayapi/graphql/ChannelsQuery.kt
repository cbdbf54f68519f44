/*
 * Describes the GraphQL operation, for Apollo Kotlin to send and parse, that fetches every channel
 * the server lists, each with its programme-guide entries. Its only variable, skipProgress,
 * decides whether episode progress is requested. The variables adapter writes it, the response
 * adapter reads the reply into Data, and rootField supplies the same selections for the normalized
 * cache. Unlike ChannelQuery, it takes no channel id or date, and its Channel fragment calls epg
 * with no arguments.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.ChannelsQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.ChannelsQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.ChannelsQuerySelections

/**
 * skipProgress defaults to Optional.Absent, which omits the variable, so the document's default of
 * true makes the server skip Episode.progress. Optional.Present(false) asks for it.
 */
data class ChannelsQuery(
  val skipProgress: Optional<Boolean?> = Optional.Absent,
) : Query<ChannelsQuery.Data> {
  /**
   * The id is paired with OPERATION_DOCUMENT. Editing the document text without updating the id
   * would make the two disagree.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The adapter receives this instance and writes skipProgress only when it is Present, so with
   * the default Absent value no variable is written at all.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ChannelsQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
  }

  /**
   * Reads the reply into Data through the unbuffered object adapter, as the false argument
   * selects.
   */
  override fun adapter(): ObjectAdapter<Data> = ChannelsQuery_ResponseAdapter.Data.obj(
      false)

  /**
   * Wraps the channelsQuery selections under a root field named data of type Query, for the
   * normalized cache. The field is rebuilt on every call.
   */
  override fun rootField(): CompiledField {
    val builder = CompiledField.Builder(
        name = "data", type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
    )
    builder.selections(ChannelsQuerySelections.channelsQuery)
    return builder.build()
  }

  /**
   * channels is non-null. An empty array in the reply gives an empty list, while a null in its
   * place cannot be represented here.
   */
  data class Data(
    val channels: List<Channel>,
  ) : Query.Data

  /**
   * The fragment type is written with its full package name because the simple name Channel inside
   * this class resolves to this nested class. It holds the fields of the same JSON object read as
   * the Channel fragment.
   */
  data class Channel(
    val __typename: String,
    val channel: se.tv4.tv4play.gatewayapi.graphql.fragment.Channel,
  )

  companion object {
    const val OPERATION_ID: String =
        "b1b3bb01151d7e394006e857729b3f02768f95bd9645278b1e79426b76ac6f78"

    /**
     * Contains the same fragment set as ChannelQuery except the final one, Channel, whose epg has
     * no date or fullBroadcastDay argument. $skipProgress still reaches Episode.progress through
     * EpgItem and Episode.
     */
    val OPERATION_DOCUMENT: String = "query ChannelsQuery(\$skipProgress: Boolean = true ) { channels { __typename ...Channel } }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment EpgSynopsis on EpgSynopsis { brief medium long short extended }  fragment Synopsis on Synopsis { brief medium long }  fragment SeasonLink on SeasonLink { id title seasonId numberOfEpisodes }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Episode on Episode { id slug title extendedTitle synopsis { __typename ...Synopsis } seasonId series { id title genres allSeasonLinks { __typename ...SeasonLink } parentalRating { __typename ...ParentalRating } images { logo { __typename ...Image } main16x9 { __typename ...Image } } } episodeNumber playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } isLiveContentEpisode: isLiveContent parentalRating { __typename ...ParentalRating } images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled progress @skip(if: \$skipProgress) { percent timeLeft } isLiveContent access { hasAccess } duration { __typename ...Duration } parentalRating { __typename ...ParentalRating } mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SportEvent on SportEvent { id slug title genre league season round commentators country arena studio inStudio productionYear isLiveContentSportEvent: isLiveContent playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } synopsis { __typename ...Synopsis } images { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...ImageWithMeta } logo { __typename ...Image } brandLogo { __typename ...Image } } trailers { mp4 } access { hasAccess } upsell { tierName tierId labelText } isStartOverEnabled editorialInfoText humanCallToAction }  fragment EpgItem on EpgItem { title synopsis { __typename ...EpgSynopsis } start end type images { main16x9 { __typename ...Image } } media { __typename ... on EpgItemEpisodeReference { episode { __typename ...Episode } } ... on EpgItemMovieReference { movie { __typename ...Movie } } ... on EpgItemSportEventReference { sportEvent { __typename ...SportEvent } } } }  fragment Channel on Channel { id title tagline description access { hasAccess } upsell { tierName tierId labelText } type images { main16x9 { __typename ...ImageWithMeta } logo { __typename ...Image } } epg { __typename ...EpgItem } }"

    val OPERATION_NAME: String = "ChannelsQuery"
  }
}
