/*
 * Turns the JSON response of the page panel query into PagePanelQuery.Data and back. Data handles
 * the top-level "panel" field and hands its object to Panel through a buffered obj adapter. Panel
 * first scans for __typename. Then, for each of nine panel kinds whose name equals that
 * __typename, it rewinds the reader and parses the whole object again with that kind's fragment
 * adapter. Serializing mirrors this: Panel writes __typename and then lets every non-null fragment
 * add its fields to the same JSON object.
 */
package se.tv4.tv4play.gatewayapi.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import se.tv4.tv4play.gatewayapi.graphql.PagePanelQuery
import se.tv4.tv4play.gatewayapi.graphql.fragment.ClipsPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.ClipsPanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.ContinueWatchingPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.ContinueWatchingPanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.EpisodesPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.EpisodesPanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.LivePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.LivePanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.MediaPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.MediaPanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.PagePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.PagePanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.SinglePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.SinglePanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.SportEventPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.SportEventPanelImpl_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.ThemePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.ThemePanelImpl_ResponseAdapter

public object PagePanelQuery_ResponseAdapter {
  public object Data : Adapter<PagePanelQuery.Data> {
    /**
     * Only index 0 ("panel") is recognized, and the index that selectName returns picks the branch
     * below.
     */
    public val RESPONSE_NAMES: List<String> = listOf("panel")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        PagePanelQuery.Data {
      val _rdr0__panel = reader
      // panel stays null when the key never appears, so Data is built with a null panel rather
      // than failing.
      var panel: PagePanelQuery.Panel? = null
      while (true) {
        when (_rdr0__panel.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the panel object, which lets Panel.fromJson call reader.rewind() and
          // read it more than once; nullable() maps a JSON null to a null panel.
          0 -> panel = Panel.obj(true).nullable().fromJson(_rdr0__panel,
              customScalarAdapters)
          else -> break
        }
      }
      return PagePanelQuery.Data(
        panel = panel
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: PagePanelQuery.Data,
    ) {
      // The key is written even when value.panel is null, in which case nullable() writes JSON
      // null.
      writer.name("panel")
      Panel.obj(true).nullable().toJson(writer, customScalarAdapters, value.panel)
    }
  }

  public object Panel : Adapter<PagePanelQuery.Panel> {
    /**
     * Only __typename is read in this first pass, and every other panel field is left for the
     * fragment adapters.
     */
    public val RESPONSE_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        PagePanelQuery.Panel {
      val _rdr0__typename = reader
      var __typename: String? = null
      // The loop ends as soon as selectName returns anything other than 0.
      while (true) {
        when (_rdr0__typename.selectName(Panel.RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(_rdr0__typename, customScalarAdapters)
          else -> break
        }
      }
     // Without __typename no fragment can be chosen, so a missing value throws
     // IllegalStateException instead of building a panel of no kind.
     check(__typename != null) {
          "__typename was not found"
      }

      // Each matching fragment re-reads the object from its start.
      val mediaPanel =
          if (possibleTypes("MediaPanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        // The possibleTypes check above holds the single name "MediaPanel", so this branch runs
        // only when __typename equals it exactly; a "LivePanel" object skips it and leaves
        // mediaPanel null.
        reader.rewind()
        MediaPanelImpl_ResponseAdapter.MediaPanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      // Every check in this chain tests one distinct name, so at most one of the nine fragment
      // values ends up non-null. A __typename that matches none of them leaves all nine null while
      // still keeping the __typename.
      val clipsPanel =
          if (possibleTypes("ClipsPanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        ClipsPanelImpl_ResponseAdapter.ClipsPanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      val episodesPanel =
          if (possibleTypes("EpisodesPanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        EpisodesPanelImpl_ResponseAdapter.EpisodesPanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      val livePanel =
          if (possibleTypes("LivePanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        LivePanelImpl_ResponseAdapter.LivePanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      val singlePanel =
          if (possibleTypes("SinglePanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        SinglePanelImpl_ResponseAdapter.SinglePanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      val themePanel =
          if (possibleTypes("ThemePanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        ThemePanelImpl_ResponseAdapter.ThemePanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      val sportEventPanel =
          if (possibleTypes("SportEventPanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        SportEventPanelImpl_ResponseAdapter.SportEventPanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      val pagePanel =
          if (possibleTypes("PagePanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        PagePanelImpl_ResponseAdapter.PagePanel.fromJson(reader, customScalarAdapters)
            }
          else {
            null
          }
      val continueWatchingPanel =
          if (possibleTypes("ContinueWatchingPanel").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null))
          {
        reader.rewind()
        ContinueWatchingPanelImpl_ResponseAdapter.ContinueWatchingPanel.fromJson(reader,
            customScalarAdapters)
            }
          else {
            null
          }
      // __typename is kept next to the fragments, so the matched kind can still be told apart,
      // even when no fragment matched.
      return PagePanelQuery.Panel(
        __typename = __typename,
        mediaPanel = mediaPanel,
        clipsPanel = clipsPanel,
        episodesPanel = episodesPanel,
        livePanel = livePanel,
        singlePanel = singlePanel,
        themePanel = themePanel,
        sportEventPanel = sportEventPanel,
        pagePanel = pagePanel,
        continueWatchingPanel = continueWatchingPanel
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: PagePanelQuery.Panel,
    ) {
      // Panel opens and closes no object itself, so it must be called through an object wrapper
      // such as the obj(true) that Data uses.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Null fragments are skipped, so only the matched kind's fields are written; a panel read
      // with __typename "ThemePanel" writes __typename plus ThemePanel's fields.
      if (value.mediaPanel != null) {
        MediaPanelImpl_ResponseAdapter.MediaPanel.toJson(writer, customScalarAdapters, value.mediaPanel)
      }
      if (value.clipsPanel != null) {
        ClipsPanelImpl_ResponseAdapter.ClipsPanel.toJson(writer, customScalarAdapters,
            value.clipsPanel)
      }
      if (value.episodesPanel != null) {
        EpisodesPanelImpl_ResponseAdapter.EpisodesPanel.toJson(writer, customScalarAdapters,
            value.episodesPanel)
      }
      if (value.livePanel != null) {
        LivePanelImpl_ResponseAdapter.LivePanel.toJson(writer, customScalarAdapters, value.livePanel)
      }
      if (value.singlePanel != null) {
        SinglePanelImpl_ResponseAdapter.SinglePanel.toJson(writer, customScalarAdapters,
            value.singlePanel)
      }
      if (value.themePanel != null) {
        ThemePanelImpl_ResponseAdapter.ThemePanel.toJson(writer, customScalarAdapters,
            value.themePanel)
      }
      if (value.sportEventPanel != null) {
        SportEventPanelImpl_ResponseAdapter.SportEventPanel.toJson(writer, customScalarAdapters,
            value.sportEventPanel)
      }
      if (value.pagePanel != null) {
        PagePanelImpl_ResponseAdapter.PagePanel.toJson(writer, customScalarAdapters, value.pagePanel)
      }
      if (value.continueWatchingPanel != null) {
        ContinueWatchingPanelImpl_ResponseAdapter.ContinueWatchingPanel.toJson(writer,
            customScalarAdapters, value.continueWatchingPanel)
      }
    }
  }
}
