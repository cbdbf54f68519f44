/*
 * Describes one GraphQL operation, for Apollo Kotlin to send and parse, that fetches a single
 * channel by id together with its full broadcast day of programme-guide entries for a given date.
 * The constructor properties are the operation variables: the variables adapter writes them, the
 * request carries the document text or its id, and the response adapter reads the JSON reply into
 * Data and its nested Channel. rootField exposes the same selection tree in compiled form.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.ChannelQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.ChannelQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.FullDayEpgChannel
import se.tv4.tv4play.gatewayapi.graphql.selections.ChannelQuerySelections

/**
 * Each property feeds the variable of the same name in OPERATION_DOCUMENT. date is typed Any?, so
 * whatever value is given is handed to the custom scalar adapters as is. skipProgress defaults to
 * Optional.Absent, which leaves the variable out of the request, so the document's default of true
 * applies and the server skips progress on episodes. Pass Optional.Present(false) to receive
 * progress.
 */
data class ChannelQuery(
  val channelId: String,
  val date: Any?,
  val skipProgress: Optional<Boolean?> = Optional.Absent,
) : Query<ChannelQuery.Data> {
  /**
   * Returns the fixed OPERATION_ID, which must stay paired with OPERATION_DOCUMENT because Apollo
   * can send the id in place of the text.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The variables adapter writes channelId and date, and writes skipProgress only when it is
   * Present.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ChannelQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
  }

  /**
   * Reads the reply's data object into Data. The false argument selects the unbuffered object
   * adapter.
   */
  override fun adapter(): ObjectAdapter<Data> = ChannelQuery_ResponseAdapter.Data.obj(
      false)

  /**
   * Builds a root field named data of the schema's Query type that carries the channelQuery
   * selections. Apollo's normalized cache walks this tree to store and read the reply. A new
   * builder is made on each call.
   */
  override fun rootField(): CompiledField {
    val builder = CompiledField.Builder(
        name = "data", type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
    )
    builder.selections(ChannelQuerySelections.channelQuery)
    return builder.build()
  }

  /**
   * channel is null whenever the server returns null for channel(id:), so callers must handle a
   * missing channel.
   */
  data class Data(
    val channel: Channel?,
  ) : Query.Data

  /**
   * Carries the concrete type name plus the fields of the same object read as the
   * FullDayEpgChannel fragment, which is where every channel field, including epg, lives.
   */
  data class Channel(
    val __typename: String,
    val fullDayEpgChannel: FullDayEpgChannel,
  )

  companion object {
    const val OPERATION_ID: String =
        "bd8dab7387e4a8bf8fa69468cc0a39ac9d3c58ea1e783a8b802069e9ac242700"

    val OPERATION_DOCUMENT: String = "query ChannelQuery(\$channelId: ID!, \$date: Date, \$skipProgress: Boolean = true ) { channel(id: \$channelId) { __typename ...FullDayEpgChannel } }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment EpgSynopsis on EpgSynopsis { brief medium long short extended }  fragment Synopsis on Synopsis { brief medium long }  fragment SeasonLink on SeasonLink { id title seasonId numberOfEpisodes }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Episode on Episode { id slug title extendedTitle synopsis { __typename ...Synopsis } seasonId series { id title genres allSeasonLinks { __typename ...SeasonLink } parentalRating { __typename ...ParentalRating } images { logo { __typename ...Image } main16x9 { __typename ...Image } } } episodeNumber playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } isLiveContentEpisode: isLiveContent parentalRating { __typename ...ParentalRating } images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled progress @skip(if: \$skipProgress) { percent timeLeft } isLiveContent access { hasAccess } duration { __typename ...Duration } parentalRating { __typename ...ParentalRating } mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SportEvent on SportEvent { id slug title genre league season round commentators country arena studio inStudio productionYear isLiveContentSportEvent: isLiveContent playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } synopsis { __typename ...Synopsis } images { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...ImageWithMeta } logo { __typename ...Image } brandLogo { __typename ...Image } } trailers { mp4 } access { hasAccess } upsell { tierName tierId labelText } isStartOverEnabled editorialInfoText humanCallToAction }  fragment EpgItem on EpgItem { title synopsis { __typename ...EpgSynopsis } start end type images { main16x9 { __typename ...Image } } media { __typename ... on EpgItemEpisodeReference { episode { __typename ...Episode } } ... on EpgItemMovieReference { movie { __typename ...Movie } } ... on EpgItemSportEventReference { sportEvent { __typename ...SportEvent } } } }  fragment FullDayEpgChannel on Channel { id title tagline description access { hasAccess } upsell { tierName tierId labelText } type images { main16x9 { __typename ...ImageWithMeta } logo { __typename ...Image } } epg(date: \$date, fullBroadcastDay: true) { __typename ...EpgItem } }"

    val OPERATION_NAME: String = "ChannelQuery"
  }
}
