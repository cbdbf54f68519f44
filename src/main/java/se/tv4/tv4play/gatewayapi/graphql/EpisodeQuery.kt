/*
 * Fetches one episode by id as an Apollo Kotlin query and parses the reply into Data. Apollo sends
 * the document or its id, writes episodeId and skipProgress through the generated variables
 * adapter, and reads the response through the response adapter. rootField() supplies the selection
 * tree of the media field. The result is nested: media is present only when the id resolves, and
 * onEpisode only when that media is an Episode.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.EpisodeQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.EpisodeQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.Episode
import se.tv4.tv4play.gatewayapi.graphql.selections.EpisodeQuerySelections

class EpisodeQuery(
  public val episodeId: String,
) : Query<EpisodeQuery.Data> {
  /**
   * Always Absent, so the server falls back to the document's default of false, and the Episode
   * fragment's progress field (percent, timeLeft) is included in the response.
   */
  public val skipProgress: Optional<Boolean?> = Optional.Absent

  public override fun adapter(): ObjectAdapter<Data> = EpisodeQuery_ResponseAdapter.Data.obj(false)
  public override fun document(): String = OPERATION_DOCUMENT
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    EpisodeQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun rootField(): CompiledField {
    val builder = CompiledField.Builder(
      name = "data",
      type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
    )
    // The selection tree for the media field, which Apollo uses when normalizing this response.
    return builder.selections(EpisodeQuerySelections.mediaQuery)
    .build()
  }

  public override fun id(): String = OPERATION_ID
  public override fun name(): String = OPERATION_NAME

  /**
   * Equality rests on the two variables alone.
   */
  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EpisodeQuery) return false
    if (episodeId != other.episodeId) return false
    if (skipProgress != other.skipProgress) return false
    return true
  }

  /**
   * Combines both variables with the multiply-by-31 scheme: 31 * h(episodeId) + h(skipProgress);
   * equal queries therefore land in the same hash bucket.
   */
  public override fun hashCode(): Int {
    var result = episodeId?.hashCode() ?: 0
    result = 31 * result + skipProgress.hashCode()
    return result
  }

  public override fun toString(): String =
      "EpisodeQuery(episodeId=$episodeId, skipProgress=$skipProgress)"

  
  
  /**
   * media is nullable, so an id the server cannot resolve parses to null here rather than failing.
   */
  public data class Data(
    public val media: Media?,
  ) : Query.Data

  /**
   * onEpisode is filled only when the inline fragment on Episode matches the returned __typename;
   * any other media type leaves it null, so callers must check both levels.
   */
  public data class Media(
    public val __typename: String,
    public val onEpisode: OnEpisode?,
  )

  public data class OnEpisode(
    public val __typename: String,
    public val episode: Episode,
  )
  public companion object {
    public val OPERATION_ID: String =
        "c468c051e4662cee83362122784faa93072ec7f04686701f16c854782e1b774a"

    public val OPERATION_NAME: String = "EpisodeQuery"

    /**
     * Declares episodeId as ID! and skipProgress defaulting to false, then queries media(id:)
     * generically and narrows it with an inline fragment on Episode.
     */
    public val OPERATION_DOCUMENT: String =
        "query EpisodeQuery(\$episodeId: ID!, \$skipProgress: Boolean = false ) { media(id: \$episodeId) { __typename ... on Episode { __typename ...Episode } } }  fragment Synopsis on Synopsis { brief medium long }  fragment SeasonLink on SeasonLink { id title seasonId numberOfEpisodes }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Image on Image { id source }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment Duration on Duration { readableShort seconds }  fragment Episode on Episode { id slug title extendedTitle synopsis { __typename ...Synopsis } seasonId series { id title genres allSeasonLinks { __typename ...SeasonLink } parentalRating { __typename ...ParentalRating } images { logo { __typename ...Image } main16x9 { __typename ...Image } } } episodeNumber playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } isLiveContentEpisode: isLiveContent parentalRating { __typename ...ParentalRating } images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled progress @skip(if: \$skipProgress) { percent timeLeft } isLiveContent access { hasAccess } duration { __typename ...Duration } parentalRating { __typename ...ParentalRating } mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }" 
  }
}
