/*
 * Describes a GraphQL mutation that removes one continue-watching entry, given by entryId, and
 * reads back the entry id the server returns. Apollo writes entryId through serializeVariables and
 * sends either the document text or the fixed id. It parses the reply with the response adapter
 * into Data, which holds a RemoveFromContinueWatching. rootField and the selections object
 * describe the same shape against the schema's Mutation type.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.RemoveFromContinueWatchingMutation_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.RemoveFromContinueWatchingMutation_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.RemoveFromContinueWatchingMutationSelections

@StabilityInferred(parameters = 1)
data class RemoveFromContinueWatchingMutation(
  val entryId: String
) : Mutation<RemoveFromContinueWatchingMutation.Data> {

  /**
   * A fixed operation id. Apollo can send it in place of the document text when persisted queries
   * are used, so it has to stay paired with OPERATION_DOCUMENT.
   */
  override fun id(): String = "73a6c3cda98a9ce87d1c7b653ac579fd91f73f2df7c251928e7d9b710d3b4c40"

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Writes entryId into the variables JSON, where it must match $entryId in the document; the
   * adapter receives this whole instance.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters)
      = RemoveFromContinueWatchingMutation_VariablesAdapter.serializeVariables(writer, customScalarAdapters,
      this)

  /**
   * obj(false) wraps the Data adapter as an object adapter with buffering turned off.
   */
  override fun adapter(): ObjectAdapter<Data> =
      RemoveFromContinueWatchingMutation_ResponseAdapter.Data.obj(false)

  /**
   * The root is named data and typed as Mutation, with selections that mirror the fields in the
   * document.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
          name = "data",
          type = se.tv4.tv4play.gatewayapi.graphql.type.Mutation.type
      )
      .selections(RemoveFromContinueWatchingMutationSelections.removeFromContinueWatchingMutation)
      .build()


  @StabilityInferred(parameters = 1)
  data class Data(
    val removeFromContinueWatching: RemoveFromContinueWatching
  ) : Mutation.Data

  @StabilityInferred(parameters = 1)
  data class RemoveFromContinueWatching(
    val continueWatchingEntryId: String
  )

  companion object {
    /**
     * In a Kotlin string a bare $ starts a template, so ${'$'} is used to write a literal dollar
     * sign. entryId is passed as continueWatchingEntryId, and the same field is selected back.
     */
    const val OPERATION_DOCUMENT: String =
        "mutation RemoveFromContinueWatchingMutation(${'$'}entryId: String!) { removeFromContinueWatching(continueWatchingEntryId: ${'$'}entryId) { continueWatchingEntryId } }"
    const val OPERATION_NAME: String = "RemoveFromContinueWatchingMutation"
  }
}
