/*
 * Defines a GraphQL mutation for the Apollo runtime that marks something as seen and returns the
 * next continue-watching entry. An instance carries the required input and an optional
 * skipProgress flag. serializeVariables passes both to the generated variables adapter, and id(),
 * document() and name() supply the fixed operation identity that the client sends. The reply is
 * parsed by the generated response adapter into Data, whose nested MarkAsSeen and NextEntry
 * classes follow the shape of the markAsSeen selection. rootField describes the same selection
 * tree to Apollo as a compiled field.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.MarkAsSeenMutation_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.MarkAsSeenMutation_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.ContinueWatchingItem
import se.tv4.tv4play.gatewayapi.graphql.selections.MarkAsSeenMutationSelections
import se.tv4.tv4play.gatewayapi.graphql.type.MarkAsSeenInput

/**
 * Because this is a data class, equals and hashCode come from both constructor values, so two
 * mutations with the same input and flag compare equal.
 */
data class MarkAsSeenMutation(
  val mutationInput: MarkAsSeenInput,
  val skipProgress: Optional<Boolean> = Optional.Absent,
) : Mutation<MarkAsSeenMutation.Data> {
  /**
   * Returns the constant OPERATION_ID from the companion object.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Top-level response: markAsSeen is declared non-null, while its nextEntry may be null when the
   * server returns no following entry.
   */
  data class Data(
    val markAsSeen: MarkAsSeen,
  ) : Mutation.Data

  data class MarkAsSeen(
    val nextEntry: NextEntry?,
  )

  /**
   * __typename is stored next to the fragment data because the document asks for it before
   * spreading ContinueWatchingItem. Whether the item is an episode, movie or sport event is
   * decided inside that fragment's media field, not here.
   */
  data class NextEntry(
    val __typename: String,
    val continueWatchingItem: ContinueWatchingItem,
  )

  companion object {
    const val OPERATION_ID: String = "3ed8a3c3d85fd3e129aa0ba635e0d7acceeff33806a2f10481687159d2a0c9f6"

    /**
     * The text holds the operation and every fragment it reaches through ContinueWatchingItem,
     * joined into one string, and ${'$'} yields a literal dollar sign for the GraphQL variables.
     * It declares skipProgress with a default of true, which is why leaving the Kotlin property
     * Absent hides episode progress.
     */
    val OPERATION_DOCUMENT: String =
        "mutation markAsSeenMutation(${'$'}mutationInput: MarkAsSeenInput!, ${'$'}skipProgress: Boolean = true ) { markAsSeen(input: ${'$'}mutationInput) { nextEntry { __typename ...ContinueWatchingItem } } }  fragment Synopsis on Synopsis { brief medium long }  fragment SeasonLink on SeasonLink { id title seasonId numberOfEpisodes }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Image on Image { id source }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment Duration on Duration { readableShort seconds }  fragment Episode on Episode { id slug title extendedTitle synopsis { __typename ...Synopsis } seasonId series { id title genres allSeasonLinks { __typename ...SeasonLink } parentalRating { __typename ...ParentalRating } images { logo { __typename ...Image } main16x9 { __typename ...Image } } } episodeNumber playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } isLiveContentEpisode: isLiveContent parentalRating { __typename ...ParentalRating } images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled progress @skip(if: ${'$'}skipProgress) { percent timeLeft } isLiveContent access { hasAccess } duration { __typename ...Duration } parentalRating { __typename ...ParentalRating } mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment ContinueWatchingEpisode on Episode { __typename ...Episode series { images { main16x9Annotated { __typename ...Image } } } }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SportEvent on SportEvent { id slug title genre league season round commentators country arena studio inStudio productionYear isLiveContentSportEvent: isLiveContent playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } synopsis { __typename ...Synopsis } images { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...ImageWithMeta } logo { __typename ...Image } brandLogo { __typename ...Image } } trailers { mp4 } access { hasAccess } upsell { tierName tierId labelText } isStartOverEnabled editorialInfoText humanCallToAction }  fragment ContinueWatchingItem on ContinueWatchingItem { continueWatchingEntryId labelText progress { percent timeLeft } media { __typename ... on ContinueWatchingEpisodeItem { episode { __typename ...ContinueWatchingEpisode } } ... on ContinueWatchingMovieItem { movie { __typename ...Movie } } ... on ContinueWatchingSportEventItem { sportEvent { __typename ...SportEvent } } } }"

    val OPERATION_NAME: String = "markAsSeenMutation"
  }

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
  ) {
    // Writing is delegated to the generated adapter, which receives this whole instance and so
    // reads mutationInput and skipProgress from it.
    MarkAsSeenMutation_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
  }

  /**
   * Wraps the generated Data adapter as an object adapter; false is the buffered argument of obj,
   * so the response is read without buffering.
   */
  override fun adapter(): ObjectAdapter<Data> = MarkAsSeenMutation_ResponseAdapter.Data.obj(false)

  /**
   * The root field is named data and typed as the schema's Mutation type, and its children come
   * from the generated selections object, which matches the field tree in the document.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    "data",
    se.tv4.tv4play.gatewayapi.graphql.type.Mutation.type,
  )
    .selections(MarkAsSeenMutationSelections.markAsSeenFields)
    .build()
}
