/*
 * Converts the page query response into PageQuery.Data and back. Data reads the optional "page"
 * field and passes its object to Page through a buffered obj adapter. Page reads __typename,
 * rewinds, and parses the same object in full with the PageWithPanels fragment adapter, which it
 * applies to every page whatever its type.
 */
package se.tv4.tv4play.gatewayapi.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import se.tv4.tv4play.gatewayapi.graphql.PageQuery
import se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanelsImpl_ResponseAdapter

public object PageQuery_ResponseAdapter {
  public object Data : Adapter<PageQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("page")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        PageQuery.Data {
      val _rdr0__page = reader
      var page: PageQuery.Page? = null
      while (true) {
        when (_rdr0__page.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the page object so that Page can rewind over it; a JSON null or a
          // missing "page" key leaves page null.
          0 -> page = Page.obj(true).nullable().fromJson(_rdr0__page,
              customScalarAdapters)
          else -> break
        }
      }
      return PageQuery.Data(
        page = page
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: PageQuery.Data,
    ) {
      writer.name("page")
      Page.obj(true).nullable().toJson(writer, customScalarAdapters, value.page)
    }
  }

  public object Page : Adapter<PageQuery.Page> {
    public val RESPONSE_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        PageQuery.Page {
      val _rdr0__typename = reader
      var __typename: String? = null
      while (true) {
        when (_rdr0__typename.selectName(Page.RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(_rdr0__typename, customScalarAdapters)
          else -> break
        }
      }

      // The fragment re-reads the object from its start.
      reader.rewind()
      // No type condition guards this fragment, so it is parsed for every page and is never null.
      val pageWithPanels = PageWithPanelsImpl_ResponseAdapter.PageWithPanels.fromJson(reader,
          customScalarAdapters)

      return PageQuery.Page(
        __typename = __typename!!,
        pageWithPanels = pageWithPanels
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: PageQuery.Page,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // apply only scopes this, and the fragment's fields are appended to the same object right
      // after __typename.
      value.pageWithPanels.apply {
        PageWithPanelsImpl_ResponseAdapter.PageWithPanels.toJson(writer, customScalarAdapters, this)
      }
    }
  }
}
