/*
 * Writes the page query's variables as JSON name/value pairs; reading them back is not supported
 * and always throws. pageId and the three paging numbers panelLimit, panelOffset and
 * panelItemLimit are always written. panelItemOffset, includeOnlyClips and skipProgress are
 * Optional and are written only when present, or, for the two booleans, also when the adapter
 * context asks for defaults.
 */
package se.tv4.tv4play.gatewayapi.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.present
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import se.tv4.tv4play.gatewayapi.graphql.PageQuery

public object PageQuery_VariablesAdapter : Adapter<PageQuery> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      PageQuery {
    // The variables adapter serves serialization only, so any attempt to read variables from JSON
    // fails here.
    throw IllegalStateException("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: PageQuery,
  ) {
    writer.name("pageId")
    StringAdapter.toJson(writer, customScalarAdapters, value.pageId)
    writer.name("panelLimit")
    IntAdapter.toJson(writer, customScalarAdapters, value.panelLimit)
    writer.name("panelOffset")
    IntAdapter.toJson(writer, customScalarAdapters, value.panelOffset)
    writer.name("panelItemLimit")
    IntAdapter.toJson(writer, customScalarAdapters, value.panelItemLimit)
    // Unlike the booleans below, an absent panelItemOffset has no default branch, so its key is
    // left out whatever the context flag says.
    if (value.panelItemOffset is Optional.Present) {
      writer.name("panelItemOffset")
      IntAdapter.present().toJson(writer, customScalarAdapters,
          value.panelItemOffset)
    }

    // An explicit null is written as JSON null. An absent value is written as false only when
    // adapterContext.serializeVariablesWithDefaultBooleanValues is set.
    if (value.includeOnlyClips is Optional.Present) {
      writer.name("includeOnlyClips")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters,
          value.includeOnlyClips)
    } else if (customScalarAdapters.adapterContext.serializeVariablesWithDefaultBooleanValues) {
      // Absent value: write the default when the context asks for default booleans.
      writer.name("includeOnlyClips")
      BooleanAdapter.toJson(writer, customScalarAdapters, false)
    }

    // Same pattern as includeOnlyClips, but with a default of true. Absent with the flag set
    // writes "skipProgress": true, Absent without the flag writes nothing, and Present(null)
    // writes null.
    if (value.skipProgress is Optional.Present) {
      writer.name("skipProgress")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters,
          value.skipProgress)
    } else if (customScalarAdapters.adapterContext.serializeVariablesWithDefaultBooleanValues) {
      writer.name("skipProgress")
      BooleanAdapter.toJson(writer, customScalarAdapters, true)
    }
  }
}
