/*
 * Describes the fields fetched for a service message: id, level, content, an updatedAt timestamp
 * and an optional link. Nested objects get their own lists. updatedAt selects __typename plus a
 * DateTime fragment that reuses DateTimeSelections.dateTimeFields. link selects url and text
 * directly, with no fragment or __typename.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

import se.tv4.tv4play.gatewayapi.graphql.type.DateTime
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.ServiceMessageLevel
import se.tv4.tv4play.gatewayapi.graphql.type.ServiceMessageLink

@StabilityInferred(parameters = 0)
object ServiceMessageSelections {
    /**
     * DateTime is given a sub-selection here, so it is treated as an object type and not a scalar.
     * The __typename entry lets the DateTime type condition be matched.
     */
    val dateTimeFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime")
        ).selections(
            selections = DateTimeSelections.dateTimeFields
        ).build()
    )

    /**
     * Both url and text are notNull, so any link present in the response must carry both values.
     * The link itself stays nullable in selections.
     */
    val linkFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "url", type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "text", type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Only link is nullable at this level; id, level, content and updatedAt are all notNull. This
     * list has no __typename and no type-conditioned fragment at its top, so it holds plain fields
     * and is typed List<CompiledField>.
     */
    val selections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id", type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "level", type = ServiceMessageLevel.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "content", type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "updatedAt", type = DateTime.type.notNull()
        ).selections(
            selections = dateTimeFragment
        ).build(),
        CompiledField.Builder(
            name = "link", type = ServiceMessageLink.type
        ).selections(
            selections = linkFields
        ).build()
    )
}
