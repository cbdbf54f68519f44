/*
 * Selects an image's meta object: an optional muteBgColor, read through a Color inline fragment
 * whose fields come from ColorSelections.__root, and an optional blurHash string.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import util.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.Color
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object ImageMetaSelections {
  /**
   * Must stay above imageMetaFields, which reads it while the object initializes.
   */
  val muteBgColorSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "Color",
      possibleTypes = listOf("Color"))
      .selections(ColorSelections.__root)
      .build()
  )

  /**
   * Both fields are nullable; only muteBgColor has a sub-selection.
   */
  val imageMetaFields = listOf(
    CompiledField.Builder(
      name = "muteBgColor",
      `type` = Color.colorType
    )
      .selections(muteBgColorSelections)
      .build(),
    CompiledFieldBuilders.plainField(
      name = "blurHash", type =
    GraphQLString.type)
  )
}
