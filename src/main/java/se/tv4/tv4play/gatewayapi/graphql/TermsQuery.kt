/*
 * Defines a parameterless GraphQL query that fetches the list of terms. Each entry's type, date
 * and url are read through the Terms fragment. The Apollo runtime sends document() and parses the
 * reply through adapter() into Data and its list of Term wrappers. Since there are no variables or
 * fields, serializeVariables writes nothing and all instances are equal.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.TermsQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.Terms
import se.tv4.tv4play.gatewayapi.graphql.selections.TermsQuerySelections

@StabilityInferred(parameters = 0)
public class TermsQuery : Query<TermsQuery.Data> {
  public override fun adapter(): ObjectAdapter<Data> = TermsQuery_ResponseAdapter.Data.obj(false)

  public override fun document(): String = "query TermsQuery { terms { __typename ...Terms } }  fragment Terms on Terms { type date url }"

  public override fun name(): String = "TermsQuery"

  public override fun id(): String = "cddd8b0c4f487933a4c97594836731236622dcec8b07af705ff0c6175d4efc12"

  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
  )
  .selections(TermsQuerySelections.termsFields)
  .build()

  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit {
  }

  /**
   * Equality depends only on the class, because the query carries no state. It matches hashCode
   * below.
   */
  public override fun equals(other: Any?): Boolean = other != null && other is TermsQuery

  public override fun hashCode(): Int = TermsQuery::class.hashCode()

  @StabilityInferred(parameters = 0)
  public data class Data(
    public val terms: List<Term>,
  ) : Query.Data

  /**
   * Pairs the requested __typename with the parsed Terms fragment, which carries the type, date
   * and url fields.
   */
  @StabilityInferred(parameters = 0)
  public data class Term(
    public val __typename: String,
    public val terms: Terms,
  )

  public companion object
}
