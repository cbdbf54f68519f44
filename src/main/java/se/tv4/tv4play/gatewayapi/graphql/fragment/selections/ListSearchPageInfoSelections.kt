/*
 * Selects paging data for a list search: whether a next page exists, an optional next offset, and
 * totalCountAll, a non-null object of five per-category totals. countFields is declared first
 * because pageInfoFields nests it while the object initializes.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.notNull
import util.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchCount

object ListSearchPageInfoSelections {
  /**
   * All five counts are non-null Int fields, one per content category.
   */
  val countFields = listOf(
    CompiledField.Builder(
      name = "clips",
      `type` = GraphQLInt.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "movies",
      `type` = GraphQLInt.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "pages",
      `type` = GraphQLInt.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "series",
      `type` = GraphQLInt.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "sportEvents",
      `type` = GraphQLInt.type.notNull()
    )
      .build()
  )

  /**
   * nextPageOffset is nullable while hasNextPage is not, so a last page can carry no offset.
   */
  val pageInfoFields = listOf(
    CompiledField.Builder(
      name = "hasNextPage",
      `type` = GraphQLBoolean.type.notNull()
    )
      .build(),
    CompiledFieldBuilders.plainField(
      name = "nextPageOffset",
      type = GraphQLInt.type
    ),
    CompiledField.Builder(
      name = "totalCountAll",
      `type` = ListSearchCount.type.notNull()
    )
      .selections(countFields)
      .build()
  )
}
