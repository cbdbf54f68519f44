/*
 * Fetches a channel's programme guide between two dates as an Apollo Kotlin query and parses the
 * reply into Data. Apollo sends the document or its id, and serializeVariables() writes channelId,
 * from, to and skipProgress. adapter() reads the response, and rootField() gives the selection
 * tree of the epg field. equals and hashCode cover all four variables, so queries for the same
 * channel and range compare equal.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.EpgForDatePeriodQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.EpgForDatePeriodQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.EpgItem
import se.tv4.tv4play.gatewayapi.graphql.selections.EpgForDatePeriodQuerySelections

class EpgForDatePeriodQuery(
  channelId: String,
  from: Long,
  to: Long,
): Query<EpgForDatePeriodQuery.Data> {
  public val channelId: String
  /**
   * Typed Any for the Date scalar, but it always holds the boxed Long from the constructor, so
   * equality compares numbers: from = 1000L equals another query's 1000L.
   */
  public val from: Any
  public val to: Any
  // Always absent, so the document's default value applies.
  public val skipProgress: Optional<Boolean?> = Optional.Absent

  
  /**
   * Reads the whole response body into Data through the generated response adapter, wrapped by
   * obj() to read a JSON object.
   */
  public override fun adapter(): ObjectAdapter<Data> = EpgForDatePeriodQuery_ResponseAdapter.Data.obj(false)
  public override fun document(): String = OPERATION_DOCUMENT
  /**
   * The generated variables adapter reads this instance's properties, so channelId, from and to
   * must already be set; the init block does that during construction.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    EpgForDatePeriodQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun rootField(): CompiledField {
    // The root field is named data and typed as the schema's Query; its selections come from the
    // generated tree for epg, which Apollo walks when normalizing the response.
    val builder = CompiledField.Builder(
      name = "data",
      type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
    )
    return builder.selections(EpgForDatePeriodQuerySelections.epgQuery)
    .build()
  }

  /**
   * Fills the declared properties from the constructor parameters, boxing from and to from Long
   * into Any.
   */
  init{
      this.channelId = channelId
      this.from = from
        this.to = to
    }
  /**
   * OPERATION_ID is a fixed identifier that Apollo can send instead of the full document when
   * persisted queries are in use.
   */
  public override fun id(): String = OPERATION_ID
  public override fun name(): String = OPERATION_NAME

  /**
   * Compares all four variables, but skipProgress is Absent in every instance, so in practice
   * channelId, from and to decide.
   */
  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EpgForDatePeriodQuery) return false
    if (channelId != other.channelId) return false
    if (from != other.from) return false
    if (to != other.to) return false
    if (skipProgress != other.skipProgress) return false
    return true
  }

  /**
   * Mixes the same fields as equals with the multiply-by-31 scheme: 31 * (31 * (31 * h(channelId)
   * + h(from)) + h(to)) + h(skipProgress).
   */
  public override fun hashCode(): Int {
    var result = channelId.hashCode()
    result = 31 * result + from.hashCode()
    result = 31 * result + to.hashCode()
    result = 31 * result + skipProgress.hashCode()
    return result
  }

  public override fun toString(): String =
      "EpgForDatePeriodQuery(channelId=$channelId, from=$from, to=$to, skipProgress=$skipProgress)"

  
  
  /**
   * epg is non-null, so a range with no guide items parses to an empty list rather than null.
   */
  public data class Data(
    public val epg: List<Epg>,
  ) : Query.Data

  /**
   * Each entry keeps the server's __typename beside the EpgItem fragment, which carries title,
   * start, end, images and the episode, movie or sport event behind the slot.
   */
  public data class Epg(
    public val __typename: String,
    public val epgItem: EpgItem,
  )
  public companion object {
    public val OPERATION_ID: String =
        "b4cb5c735f7fa5ec1a97e82d3d473ed6bd7decdfdde4db8d4d48092537b63072"

    public val OPERATION_NAME: String = "EpgForDatePeriod"

    /**
     * Declares channelId as ID!, from and to as Date!, and skipProgress defaulting to true. As a
     * result, the Episode fragment's progress is left out of the response. EpgItem's media is
     * narrowed by type into an episode, movie or sport event reference.
     */
    public val OPERATION_DOCUMENT: String =
        "query EpgForDatePeriod(\$channelId: ID!, \$from: Date!, \$to: Date!, \$skipProgress: Boolean = true ) { epg(channelId: \$channelId, from: \$from, to: \$to) { __typename ...EpgItem } }  fragment EpgSynopsis on EpgSynopsis { brief medium long short extended }  fragment Image on Image { id source }  fragment Synopsis on Synopsis { brief medium long }  fragment SeasonLink on SeasonLink { id title seasonId numberOfEpisodes }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment Duration on Duration { readableShort seconds }  fragment Episode on Episode { id slug title extendedTitle synopsis { __typename ...Synopsis } seasonId series { id title genres allSeasonLinks { __typename ...SeasonLink } parentalRating { __typename ...ParentalRating } images { logo { __typename ...Image } main16x9 { __typename ...Image } } } episodeNumber playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } isLiveContentEpisode: isLiveContent parentalRating { __typename ...ParentalRating } images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled progress @skip(if: \$skipProgress) { percent timeLeft } isLiveContent access { hasAccess } duration { __typename ...Duration } parentalRating { __typename ...ParentalRating } mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SportEvent on SportEvent { id slug title genre league season round commentators country arena studio inStudio productionYear isLiveContentSportEvent: isLiveContent playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } synopsis { __typename ...Synopsis } images { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...ImageWithMeta } logo { __typename ...Image } brandLogo { __typename ...Image } } trailers { mp4 } access { hasAccess } upsell { tierName tierId labelText } isStartOverEnabled editorialInfoText humanCallToAction }  fragment EpgItem on EpgItem { title synopsis { __typename ...EpgSynopsis } start end type images { main16x9 { __typename ...Image } } media { __typename ... on EpgItemEpisodeReference { episode { __typename ...Episode } } ... on EpgItemMovieReference { movie { __typename ...Movie } } ... on EpgItemSportEventReference { sportEvent { __typename ...SportEvent } } } }" 
  }
}
