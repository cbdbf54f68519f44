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
import se.tv4.tv4play.gatewayapi.graphql.PagePanelQuery

/**
 * Variables are only ever written. Reading them back always throws.
 */
public object PagePanelQuery_VariablesAdapter : Adapter<PagePanelQuery> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      PagePanelQuery {
    throw IllegalStateException("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: PagePanelQuery,
  ) {
    writer.name("panelId")
    StringAdapter.toJson(writer, customScalarAdapters, value.panelId)
    writer.name("panelItemOffset")
    IntAdapter.toJson(writer, customScalarAdapters, value.panelItemOffset)
    writer.name("panelItemLimit")
    IntAdapter.toJson(writer, customScalarAdapters, value.panelItemLimit)
    // Present also covers an explicit null, which is written as JSON null. When the value is
    // absent, the key is written as true only if adapterContext.serializeVariablesWithDefaultBooleanValues is set; otherwise it is left
    // out.
    if (value.skipProgress is Optional.Present) {
      writer.name("skipProgress")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters,
          value.skipProgress)
    } else if (customScalarAdapters.adapterContext.serializeVariablesWithDefaultBooleanValues) {
      // Absent value: write the default when the context asks for default booleans.
      writer.name("skipProgress")
      BooleanAdapter.toJson(writer, customScalarAdapters, true)
    }
  }
}
