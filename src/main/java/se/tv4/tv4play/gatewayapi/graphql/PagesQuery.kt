/*
 * Describes the GraphQL operation that fetches one page list by id, along with the typed shape of
 * its answer. The Apollo runtime reads id, document and name to send the request, calls
 * serializeVariables to write pagesId, and parses the response through the adapter into Data. Each
 * list item carries its __typename plus one slot per inline fragment, so callers branch on which
 * slot is filled.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.PagesQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.PagesQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.PagesQuerySelections

data class PagesQuery(
  val pagesId: String,
) : Query<PagesQuery.Data> {
  /**
   * Returns the fixed identifier from the companion object; it does not depend on pagesId, so
   * every instance returns the same value.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Response parsing goes through the generated adapter, wrapped as an unbuffered object adapter.
   */
  override fun adapter(): ObjectAdapter<Data> = PagesQuery_ResponseAdapter.Data.obj(false)

  override fun rootField(): CompiledField = CompiledField.Builder(
  name = "data",
  type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
  ).selections(
  PagesQuerySelections.pageListFields
  ).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Delegates to the variables adapter with this instance, which supplies $pagesId; the document
    // declares it ID!, so a value is always required.
    PagesQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
  }

  data class Data(
    val pageList: PageList?,
  ) : Query.Data

  data class PageList(
    val id: String,
    val content: List<Content>,
  )

  /**
   * Under GraphQL inline-fragment rules, onPageReferenceItem is filled only for a
   * PageReferenceItem and onStaticPageItem only for a StaticPageItem, so an item of any other type
   * leaves both null.
   */
  data class Content(
    val __typename: String,
    val onPageReferenceItem: OnPageReferenceItem?,
    val onStaticPageItem: OnStaticPageItem?,
  )

  data class OnPageReferenceItem(
    val pageReference: PageReference,
  )

  data class PageReference(
    val __typename: String,
    val pageReference: se.tv4.tv4play.gatewayapi.graphql.fragment.PageReference,
  )

  data class OnStaticPageItem(
    val staticPage: StaticPage,
  )

  data class StaticPage(
    val __typename: String,
    val staticPage: se.tv4.tv4play.gatewayapi.graphql.fragment.StaticPage,
  )

  companion object {
    const val OPERATION_ID: String =
        "c9d063727831f9d3542eede4b78f17313a56ce74abc2d2ab2813da1e86ec2bd4"

    const val OPERATION_DOCUMENT: String =
      "query PagesQuery(${'$'}pagesId: ID!) { pageList(id: ${'$'}pagesId) { id content { __typename ... on PageReferenceItem { pageReference { __typename ...PageReference } } ... on StaticPageItem { staticPage { __typename ...StaticPage } } } } }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment PageImages on PageImages { image16x9 { __typename ...ImageWithMeta } logo { __typename ...Image } }  fragment PageReference on PageReference { id title images { __typename ...PageImages } }  fragment StaticPage on StaticPage { id title type images { image4x3 { __typename ...ImageWithMeta } } }"

    const val OPERATION_NAME: String = "PagesQuery"
  }
}
