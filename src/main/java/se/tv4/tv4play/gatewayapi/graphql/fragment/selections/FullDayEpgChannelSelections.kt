/*
 * Describes, as Apollo compiled selections, what is read for one channel: id, title and text,
 * access, an optional upsell tier, channel type, images and a list of EPG items for a whole
 * broadcast day. Small lists are built first and nested into larger ones through selections(),
 * ending in fullDayEpgChannelFields. The vals of an object are initialized in source order, so
 * each list must stay below every list it references. Moved above one, it would read a value that
 * is not yet set. Image and EPG item contents come from ImageWithMetaSelections, ImageSelections
 * and EpgItemSelections.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import util.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.Access
import se.tv4.tv4play.gatewayapi.graphql.type.ChannelImages
import se.tv4.tv4play.gatewayapi.graphql.type.ChannelType
import se.tv4.tv4play.gatewayapi.graphql.type.ChannelUpsell
import se.tv4.tv4play.gatewayapi.graphql.type.EpgItem
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image

object FullDayEpgChannelSelections {
  /**
   * Sub-selection of the non-null access object; hasAccess is the only field read from it.
   */
  val hasAccessFields = listOf(
    CompiledField.Builder(
      name = "hasAccess",
      `type` = GraphQLBoolean.type.notNull()
    )
      .build()
  )

  /**
   * Three non-null strings read from upsell; the upsell field itself has no notNull, so these
   * apply only when it is present.
   */
  val upsellFields = listOf(
    CompiledField.Builder(
      name = "tierName",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "tierId",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "labelText",
      `type` = GraphQLString.type.notNull()
    )
      .build()
  )

  /**
   * __typename sits beside the Image inline fragment so a response object can be matched to the
   * fragment's type condition before its fields are read.
   */
  val main16x9Selections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "Image",
      possibleTypes = listOf("Image"))
      .selections(ImageWithMetaSelections.imageWithMetaFields)
      .build()
  )

  /**
   * Same shape as main16x9Selections, but the logo gets only the plain image fields, without meta.
   */
  val logoSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "Image",
      possibleTypes = listOf("Image"))
      .selections(ImageSelections.imageFields)
      .build()
  )

  /**
   * main16x9 is non-null, while logo is handed the bare Image.type, without notNull.
   */
  val imagesFields = listOf(
    CompiledField.Builder(
      name = "main16x9",
      `type` = Image.type.notNull()
    )
      .selections(main16x9Selections)
      .build(),
    CompiledFieldBuilders.fieldWithSelections("logo", Image.type, logoSelections)
  )

  val epgSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "EpgItem",
      possibleTypes = listOf("EpgItem"))
      .selections(EpgItemSelections.epgItemFields)
      .build()
  )

  /**
   * The epg field takes its date from the operation variable named date and always sends
   * fullBroadcastDay as the literal true. Its list type allows a null list but not null items.
   */
  val fullDayEpgChannelFields = listOf(
    CompiledField.Builder(
      name = "id",
      `type` = GraphQLID.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "title",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "tagline",
      `type` = GraphQLString.type
    )
      .build(),
    CompiledFieldBuilders.plainField(
      name = "description",
      type =  GraphQLString.type
    ),
    CompiledField.Builder(
      name = "access",
      `type` = Access.type.notNull()
    )
      .selections(hasAccessFields)
      .build(),
    CompiledField.Builder(
      name = "upsell",
      `type` = ChannelUpsell.channelUpsellType
    )
      .selections(upsellFields)
      .build(),
    CompiledField.Builder(
      name = "type",
      `type` = ChannelType.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "images",
      `type` = ChannelImages.channelImagesType.notNull()
    )
      .selections(imagesFields)
      .build(),
    CompiledField.Builder(
      name = "epg",
      `type` = EpgItem.epgItemType.notNull().list()
    )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "date",
          value = CompiledVariable("date"))
          .build(),
        CompiledArgument.Builder(
          name = "fullBroadcastDay",
          value = true)
          .build()))
      .selections(epgSelections)
      .build()
  )
}
