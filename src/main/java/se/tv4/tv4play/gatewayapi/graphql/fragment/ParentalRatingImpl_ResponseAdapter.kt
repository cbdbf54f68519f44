/*
 * Converts a parental rating JSON object into a ParentalRating value and back, with one adapter
 * for the top level and one each for its sweden and finland parts. The top-level adapter passes
 * each part to its nested adapter through obj().nullable(), so either country may be missing. No
 * rewinds are needed, because each field is read once by name. Writing emits every field in a
 * fixed order, null ones included.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.type.ParentalRatingReasonFinland
import se.tv4.tv4play.gatewayapi.graphql.type.adapter.ParentalRatingReasonFinland_ResponseAdapter

class ParentalRatingImpl_ResponseAdapter {
  /**
   * Neither country is required: a field that is missing or JSON null leaves its value null.
   */
  object ParentalRating : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating {
      var sweden: se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Sweden? = null

      var finland: se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Finland? = null

      // Fields may come in any order, and the loop ends on the first selectName result outside 0
      // and 1.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> sweden = Sweden.obj().nullable().fromJson(reader, customScalarAdapters)
          1 -> finland = Finland.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating(
        sweden = sweden,
        finland = finland
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating) {
      writer.apply {
        name("sweden")
        // Both names are always written, and a null country becomes JSON null instead of being
        // left out.
        Sweden.obj().nullable().toJson(this, customScalarAdapters, value.sweden)
        name("finland")
        Finland.obj().nullable().toJson(this, customScalarAdapters, value.finland)
      }
    }

    /**
     * Indices in this list are the branch numbers in fromJson, so the order here and in the when
     * must stay in step.
     */
    val RESPONSE_NAMES = listOf("sweden", "finland")
  }

  /**
   * The Swedish rating: an optional age recommendation and a required suitableForChildren flag.
   */
  object Sweden : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Sweden> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Sweden {
      var ageRecommendation: Int? = null

      var suitableForChildren: Boolean? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> ageRecommendation = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // suitableForChildren is read with the non-null BooleanAdapter, and the !! below also
          // fails when the field is missing; ageRecommendation may be null or absent.
          1 -> suitableForChildren = BooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Sweden(
        ageRecommendation = ageRecommendation,
        suitableForChildren = suitableForChildren!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Sweden) {
      writer.apply {
        name("ageRecommendation")
        NullableIntAdapter.toJson(this, customScalarAdapters, value.ageRecommendation)
        name("suitableForChildren")
        BooleanAdapter.toJson(this, customScalarAdapters, value.suitableForChildren)
      }
    }

    val RESPONSE_NAMES = listOf("ageRecommendation", "suitableForChildren")
  }

  /**
   * The Finnish rating: an optional age restriction string and an optional list of reasons, read
   * with the enum adapter for ParentalRatingReasonFinland.
   */
  object Finland : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Finland> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Finland {
      var ageRestriction: String? = null

      var reason: List<ParentalRatingReasonFinland>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> ageRestriction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // list().nullable() makes the whole list optional but not its elements; each element
          // goes straight to the enum adapter without a null wrapper.
          1 -> reason = ParentalRatingReasonFinland_ResponseAdapter.list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Finland(
        ageRestriction = ageRestriction,
        reason = reason
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating.Finland) {
      writer.apply {
        name("ageRestriction")
        NullableStringAdapter.toJson(this, customScalarAdapters, value.ageRestriction)
        name("reason")
        // The same list().nullable() chain is used on write, so a null reason is written as JSON
        // null.
        ParentalRatingReasonFinland_ResponseAdapter.list().nullable().toJson(this, customScalarAdapters, value.reason)
      }
    }

    /**
     * The order of these names must match the branch indices 0 and 1 in fromJson.
     */
    val RESPONSE_NAMES = listOf("ageRestriction", "reason")
  }
}
