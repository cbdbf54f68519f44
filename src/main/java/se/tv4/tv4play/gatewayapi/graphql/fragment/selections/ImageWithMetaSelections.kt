/*
 * Builds the image selection that adds meta data: plain image fields from ImageSelections, plus a
 * nullable meta object whose contents come from ImageMetaSelections. FullDayEpgChannelSelections
 * nests this list under main16x9. Because of that, it relies on ImageMetaSelections initializing
 * before it.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.ImageMeta

object ImageWithMetaSelections {
  val metaSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "ImageMeta",
      possibleTypes = listOf("ImageMeta"))
      .selections(ImageMetaSelections.imageMetaFields)
      .build()
  )

  /**
   * __typename and the Image fragment come first. meta sits beside the fragment, not inside it,
   * and its ImageMeta type has no notNull, so it may be absent.
   */
  val imageWithMetaFields = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull())
      .build(),
    CompiledFragment.Builder(
      typeCondition = "Image",
      possibleTypes = listOf("Image"))
      .selections(ImageSelections.imageFields)
      .build(),
    CompiledField.Builder(
      name = "meta",
      `type` = ImageMeta.type
    )
      .selections(metaSelections)
      .build()
  )
}
