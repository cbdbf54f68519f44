/*
 * Describes the selection tree for a terms query: a non-null list of non-null Terms objects, each
 * selecting __typename and, when the type is Terms, the fields from TermsSelections. __terms is
 * declared first because termsFields refers to it and object properties initialize in order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledListType
import com.apollographql.apollo3.api.CompiledNotNullType
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.TermsSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Terms

object TermsQuerySelections {
    val __terms =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Terms",
                possibleTypes = listOf("Terms"),
            ).selections(
                selections = TermsSelections.termsFields,
            ).build(),
        )

    /**
     * No argument is passed, so the same list is requested every time.
     */
    val termsFields =
        listOf(
            CompiledField.Builder(
                name = "terms",
                type = CompiledNotNullType(ofType = CompiledListType(ofType = CompiledNotNullType(ofType = Terms.type))),
            ).selections(
                selections = __terms,
            ).build(),
        )
}
