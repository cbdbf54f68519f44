/*
 * Lists the six image fields a SeriesImages object selects. For each one, a nested selection reads
 * __typename and then spreads an Image fragment's fields. Each per-image list is a separate value
 * declared above imageFields, which references them, because properties of an object are
 * initialized top to bottom. Nullability is set only on the outer fields in imageFields; apart
 * from the non-null __typename, the nested lists say nothing about nullability.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import util.CompiledFieldBuilders

/**
 * Its imageFields list is spread by SeriesSelections.imagesSelections under a SeriesImages type
 * condition.
 */
object SeriesImagesSelections {
  /**
   * Only main16x9 spreads ImageWithMetaSelections.imageWithMetaFields. The other five images use
   * ImageSelections.imageFields.
   */
  @JvmField
  val main16x9Selections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        )
            .selections(
                selections = ImageWithMetaSelections.imageWithMetaFields
            )
            .build()
      )

  /**
   * Content matches the cover2x3, poster2x3, brandLogo and logo selections exactly, yet each is
   * its own list, so one image's fields can change without affecting the others.
   */
  @JvmField
  val main16x9AnnotatedSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        )
            .selections(
                selections = ImageSelections.imageFields
            )
            .build()
      )

  /**
   * The typeCondition and possibleTypes both name only Image, so the ImageSelections fields apply
   * exactly when the returned __typename is "Image"; for any other typename only __typename is
   * read.
   */
  @JvmField
  val cover2x3Selections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        )
            .selections(
                selections = ImageSelections.imageFields
            )
            .build()
      )

  /**
   * Used for poster2x3 in imageFields; editing ImageSelections.imageFields changes this list along
   * with the four sibling lists that spread it.
   */
  @JvmField
  val poster2x3Selections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        )
            .selections(
                selections = ImageSelections.imageFields
            )
            .build()
      )

  /**
   * Passed to CompiledFieldBuilders.fieldWithSelections rather than built inline with
   * CompiledField.Builder, unlike the first four image fields.
   */
  @JvmField
  val brandLogoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        )
            .selections(
                selections = ImageSelections.imageFields
            )
            .build()
      )

  /**
   * Declared last among the nested lists, directly before imageFields, which is the only place in
   * this object that reads it.
   */
  @JvmField
  val logoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        )
            .selections(
                selections = ImageSelections.imageFields
            )
            .build()
      )

  /**
   * main16x9, main16x9Annotated, cover2x3 and poster2x3 are declared non-null, so a response
   * without one of them does not satisfy this selection. brandLogo and logo are built through
   * CompiledFieldBuilders.fieldWithSelections, and no notNull is applied to them here.
   */
  @JvmField
  val imageFields = listOf(
        CompiledField.Builder(
            name = "main16x9",
            type = Image.type.notNull()
        )
            .selections(
                selections = main16x9Selections
            )
            .build(),
        CompiledField.Builder(
            name = "main16x9Annotated",
            type = Image.type.notNull()
        )
            .selections(
                selections = main16x9AnnotatedSelections
            )
            .build(),
        CompiledField.Builder(
            name = "cover2x3",
            type = Image.type.notNull()
        )
            .selections(
                selections = cover2x3Selections
            )
            .build(),
        CompiledField.Builder(
            name = "poster2x3",
            type = Image.type.notNull()
        )
            .selections(
                selections = poster2x3Selections
            )
            .build(),
        CompiledFieldBuilders.fieldWithSelections("brandLogo", Image.type, brandLogoSelections),
        CompiledFieldBuilders.fieldWithSelections("logo", Image.type, logoSelections)
      )
}
