/*
 * Describes the GraphQL mutation that removes one favorite and asks for that favorite back in the
 * result. The caller supplies a FavoriteMutationInput, which serializeVariables passes through
 * RemoveFavoriteMutation_VariablesAdapter as the non-null $mutationInput. The companion supplies
 * the operation text, name and id. RemoveFavoriteMutation_ResponseAdapter parses the reply into
 * Data, RemoveFavorite and Favorite. Both of the outer levels of that reply are nullable, so
 * callers have to handle a missing result at each step rather than assume a favorite is returned.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.RemoveFavoriteMutation_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.RemoveFavoriteMutation_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.RemoveFavoriteMutationSelections
import se.tv4.tv4play.gatewayapi.graphql.type.FavoriteMutationInput

/**
 * mutationInput is the only variable. Its fields are written out by the variables adapter, not by
 * this class.
 */
data class RemoveFavoriteMutation(
  val mutationInput: FavoriteMutationInput
) : Mutation<RemoveFavoriteMutation.Data> {
  /**
   * Apollo can send this fixed id instead of the document when persisted queries are in use, so it
   * must stay paired with OPERATION_DOCUMENT.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The reply is parsed through the Data adapter, wrapped as an object adapter with buffering
   * turned off.
   */
  override fun adapter(): ObjectAdapter<Data> = RemoveFavoriteMutation_ResponseAdapter.Data.obj(false)

  override fun rootField(): CompiledField {
    // The schema's Mutation type is named in full because the imported Apollo Mutation interface
    // already has the short name. The selections let Apollo's normalized cache walk the returned
    // favorite.
    return CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Mutation.type).selections(RemoveFavoriteMutationSelections.removeFavoriteMutation).build()
  }

  /**
   * Hands this instance to the variables adapter, which writes mutationInput as the single
   * variable of the request.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) : Unit = RemoveFavoriteMutation_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)

  companion object {
    const val OPERATION_ID: String =
        "6caabd3f014321fbde9f75d190e6446260630a25e040872df90c6eb8957bd2e5"

    // The Favorite fragment picks fields by concrete type: movie items get the Movie fields,
    // series items the Series fields, and clip items the Clip fields. For that reason, every
    // fragment those three depend on is listed after the operation. ${'$'} keeps the dollar sign
    // literal inside the Kotlin string.
    val OPERATION_DOCUMENT: String = "mutation RemoveFavoriteMutation(${'$'}mutationInput: FavoriteMutationInput!) { removeFavorite(favorite: ${'$'}mutationInput) { favorite { __typename ...Favorite } } }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment Synopsis on Synopsis { brief medium long }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Country on Country { countryCode name }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SeriesImages on SeriesImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment SeriesCredits on SeriesCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } hosts { __typename ...Credit } }  fragment Series on Series { id slug title label { __typename ...Label } editorialInfoText genres mediaClassification synopsis { __typename ...Synopsis } numberOfAvailableSeasons trailers { mp4 } images { __typename ...SeriesImages } credits { __typename ...SeriesCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled cdpPageOverride { id } upsell { tierName tierId labelText } }  fragment Clip on Clip { id title description slug images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } parent { __typename ... on ClipParentSeriesLink { id title } ... on ClipParentMovieLink { id title } } mediaClassification access { hasAccess } duration { __typename ...Duration } isLiveContent }  fragment Favorite on Favorite { __typename ... on FavoriteMovieItem { movie { __typename ...Movie } } ... on FavoriteSeriesItem { series { __typename ...Series } } ... on FavoriteClipItem { clip { __typename ...Clip } } }"

    val OPERATION_NAME: String = "RemoveFavoriteMutation"
  }

  /**
   * removeFavorite is nullable, so a null result from the server is read as Data with a null
   * field. Check it before reading favorite.
   */
  data class Data(
    val removeFavorite: RemoveFavorite?
  ) : Mutation.Data

  /**
   * favorite is nullable as well, so a successful reply can still carry no favorite, and both
   * levels need a null check.
   */
  data class RemoveFavorite(
    val favorite: Favorite?
  )

  /**
   * __typename is kept beside the fragment so the Favorite fragment can tell movie, series and
   * clip items apart. The fragment class is named in full because this nested class takes the
   * short name Favorite.
   */
  data class Favorite(
    val __typename: String,
    val favorite: se.tv4.tv4play.gatewayapi.graphql.fragment.Favorite
  )
}
