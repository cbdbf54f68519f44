/*
 * Fetches the polls attached to a program or video asset as an Apollo GraphQL query and models the
 * typed response. Apollo builds the request from document(), id() and name(), writes the two
 * optional asset variables through serializeVariables(), and parses the reply with adapter() into
 * Data. The response shape matches PollQuery, so both queries reuse the same EliminationPoll and
 * SurveyPoll fragments and differ only in how the polls filter is built.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.`internal`.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.PollsQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.PollsQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.EliminationPoll
import se.tv4.tv4play.gatewayapi.graphql.fragment.SurveyPoll
import se.tv4.tv4play.gatewayapi.graphql.selections.PollsQuerySelections

/**
 * Both properties are nullable, matching the optional String variables in the document; data-class
 * equality treats queries with the same pair of asset ids as equal.
 */
@StabilityInferred(parameters = 0)
public data class PollsQuery(
  public val programAssetId: String?,
  public val videoAssetId: String?,
) : Query<PollsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The variables adapter writes programAssetId and videoAssetId from this instance into the
   * request's variables object.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    PollsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * False requests the unbuffered form of the response adapter, parsing fields in the order they
   * arrive in the JSON.
   */
  override fun adapter(): ObjectAdapter<Data> = PollsQuery_ResponseAdapter.Data.obj(false)

  /**
   * Builds the compiled root field from the schema Query type and PollsQuerySelections, which
   * Apollo's normalized cache uses to map this response to cache records.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
        "data",
        se.tv4.tv4play.gatewayapi.graphql.type.Query.type
      )
      .selections(PollsQuerySelections.pollsQuery)
      .build()

  /**
   * Neither field is nullable, so a null pollsConfiguration or polls in the response fails
   * parsing.
   */
  public data class Data(
    public val pollsConfiguration: PollsConfiguration,
    public val polls: Polls,
  ) : Query.Data

  public data class PollsConfiguration(
    public val maxAge: Int,
  )

  public data class Polls(
    public val items: List<Item>,
  )

  /**
   * Only the inline-fragment field whose type condition matches the item's concrete type is set by
   * Apollo; for any other poll type both stay null and only __typename is available.
   */
  public data class Item(
    public val __typename: String,
    public val onEliminationPoll: OnEliminationPoll?,
    public val onSurveyPoll: OnSurveyPoll?,
  )

  public data class OnEliminationPoll(
    public val __typename: String,
    public val eliminationPoll: EliminationPoll,
  )

  public data class OnSurveyPoll(
    public val __typename: String,
    public val surveyPoll: SurveyPoll,
  )

  public companion object {
    /**
     * Constant handed back by id(); Apollo uses it to identify this operation, for example as a
     * persisted-query id.
     */
    public const val OPERATION_ID: String =
        "7b2250cc7c1cd85e3cf4e872028a5365f7ea50a6778b3e17506bf0abef6e15cb"

    /**
     * programAssetId is sent as the filter's metadataId and videoAssetId under its own name; limit
     * 20 and offset 0 are fixed, so only the first 20 matching polls are returned.
     */
    public const val OPERATION_DOCUMENT: String =
        "query PollsQuery(${'$'}programAssetId: String, ${'$'}videoAssetId: String) { pollsConfiguration { maxAge } polls(input: { filter: { metadataId: ${'$'}programAssetId videoAssetId: ${'$'}videoAssetId }  limit: 20 offset: 0 } ) { items { __typename ... on EliminationPoll { __typename ...EliminationPoll } ... on SurveyPoll { __typename ...SurveyPoll } } } }  fragment Image on Image { id source }  fragment ContestantAction on ContestantAction { headline text image { action1x1 { __typename ...Image } } }  fragment Contestant on Contestant { name shortName avatar { avatar1x1 { __typename ...Image } } confirmation { __typename ...ContestantAction } thankYou { __typename ...ContestantAction } }  fragment EliminationPoll on EliminationPoll { id status liveTriggerTimestamps title eliminationPollSubtitle: subtitle options { id contestant { __typename ...Contestant } } rules { maxVotesPerOption } backgroundColor accentColor eliminatedContestants { __typename ...Contestant } }  fragment SurveyPollOption on SurveyPollOption { id text image { option1x1 { __typename ...Image } } }  fragment SurveyResultConfiguration on SurveyResultConfiguration { isResultPublic isResultStatic }  fragment SurveyPoll on SurveyPoll { id status liveTriggerTimestamps vodTriggerTimes title surveyPollSubtitle: subtitle inactiveTitle inactiveSubtitle resultTitle resultSubtitle buttonText color endTime image { main4x3 { __typename ...Image } } options { __typename id ...SurveyPollOption } resultConfiguration { __typename ...SurveyResultConfiguration } }"

    public val OPERATION_NAME: String = "PollsQuery"
  }
}
