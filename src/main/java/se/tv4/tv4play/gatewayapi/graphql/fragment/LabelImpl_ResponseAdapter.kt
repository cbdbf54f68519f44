/*
 * Maps the Label fragment to and from a flat JSON object of five scalar fields. fromJson stores
 * each field in a local according to the index selectName returns, then builds Label, requiring id
 * and hideOnPanels. toJson writes the same five names in list order and does not open an object
 * itself.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

public object LabelImpl_ResponseAdapter {
  public object Label : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.Label> {
    /**
     * The order of these names fixes the indices used in fromJson, from 0 for id through 4 for
     * hideOnPanels.
     */
    val responseNames: List<String> = listOf("id", "airtime", "announcement", "recurringBroadcast", "hideOnPanels")

    /**
     * Example: {"id":"a","hideOnPanels":false} leaves airtime, announcement and recurringBroadcast
     * null. If id or hideOnPanels is missing, the !! in the constructor call throws a
     * NullPointerException.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.Label {
      var id: String? = null
      var airtime: String? = null
      var announcement: String? = null
      var recurringBroadcast: String? = null
      var hideOnPanels: Boolean? = null
      while(true) {
        when (reader.selectName(responseNames)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> airtime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> announcement = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> recurringBroadcast = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> hideOnPanels = BooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Only id and hideOnPanels are forced non-null here; the three text fields pass through as
      // read.
      return se.tv4.tv4play.gatewayapi.graphql.fragment.Label(
        id = id!!,
        airtime = airtime,
        announcement = announcement,
        recurringBroadcast = recurringBroadcast,
        hideOnPanels = hideOnPanels!!
      )
    }

    /**
     * This writes into an object the caller has already opened, so the caller must begin and end
     * it around this call.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.Label) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("airtime")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.airtime)
      writer.name("announcement")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.announcement)
      writer.name("recurringBroadcast")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.recurringBroadcast)
      writer.name("hideOnPanels")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.hideOnPanels)
    }
  }
}
