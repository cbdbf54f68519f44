package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonWriter

/** Writes an operation's variables through its generated VariablesAdapter (Apollo's Adapter.toJson). */
internal fun <T> Adapter<T>.serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: T) =
    toJson(writer, customScalarAdapters, value)
