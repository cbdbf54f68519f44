/*
 * Converts the JSON of a page object into a PageWithPanels value and back, with one Adapter object
 * per nested level: the page, its content, the content's page info and each panel. Reading goes
 * down from PageWithPanels through Content into PageInfo and Panel. At three points the reader is
 * rewound so a separate fragment adapter can parse the same object again from its start. Each
 * Panel keeps its __typename and one slot per panel kind, and the typename together with the
 * includeOnlyClips query variable decides which slots get filled. Writing follows the same tree,
 * merging each fragment's fields into the enclosing JSON object.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.variable
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.and
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.not
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes

class PageWithPanelsImpl_ResponseAdapter {
  /**
   * Reads only the two fields it names, then hands the whole object to the Page adapter as well.
   */
  object PageWithPanels : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels {
      var __typename: String? = null

      var content: se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Content? = null

      // The loop ends on the first selectName result that is not 0 or 1, so fields may arrive in
      // any order; if a name repeats, the later value overwrites the earlier one.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> content = Content.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The Page fragment reads the same object again from its start
      reader.rewind()
      // This rewind needs a reader that can return to the object's start, and any page fields not
      // listed in RESPONSE_NAMES are read here instead.
      val page = PageImpl_ResponseAdapter.Page.fromJson(reader, customScalarAdapters)
      // The !! turns a missing __typename or content into a NullPointerException instead of
      // returning a partly filled value.
      return se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels(
        __typename = __typename!!,
        content = content!!,
        page = page
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels) {
      writer.apply {
        name("__typename")
        StringAdapter.toJson(this, customScalarAdapters, value.__typename)
        name("content")
        Content.obj().toJson(this, customScalarAdapters, value.content)
        // No name() call here, so the Page fields go straight into the same object after
        // __typename and content, matching how they were read.
        PageImpl_ResponseAdapter.Page.toJson(this, customScalarAdapters, value.page)
      }
    }

    /**
     * The position of each name in this list is the index matched in fromJson, so reordering it
     * changes which field each branch fills.
     */
    val RESPONSE_NAMES = listOf("__typename", "content")
  }

  /**
   * Both fields are required, and this level needs no rewind because it reads each field once by
   * name.
   */
  object Content : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Content> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Content {
      var pageInfo: se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.PageInfo? = null

      var panels: List<se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Panel?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the nested object so that the rewind inside the PageInfo adapter has
          // something to go back to; Panel relies on the same buffering for its repeated rewinds.
          0 -> pageInfo = PageInfo.obj(true).fromJson(reader, customScalarAdapters)
          // The list itself must be present, but any entry may be null; an empty JSON array gives
          // an empty list.
          1 -> panels = Panel.obj(true).nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Content(
        pageInfo = pageInfo!!,
        panels = panels!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Content) {
      writer.apply {
        name("pageInfo")
        PageInfo.obj(true).toJson(this, customScalarAdapters, value.pageInfo)
        name("panels")
        Panel.obj(true).nullable().list().toJson(this, customScalarAdapters, value.panels)
      }
    }

    val RESPONSE_NAMES = listOf("pageInfo", "panels")
  }

  object PageInfo : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.PageInfo> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.PageInfo {
      var __typename: String? = null

      // Only __typename is matched here, and the loop runs while selectName reports it; the other
      // fields are left to the PageInfo fragment after the rewind.
      while (reader.selectName(RESPONSE_NAMES) == 0) {
        __typename = StringAdapter.fromJson(reader, customScalarAdapters)
      }
      // The PageInfo fragment reads the same object again from its start
      reader.rewind()
      val pageInfo = PageInfoImpl_ResponseAdapter.PageInfo.fromJson(reader, customScalarAdapters)
      // __typename!! throws if the loop ended without seeing the field.
      return se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.PageInfo(
        __typename = __typename!!,
        pageInfo = pageInfo
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.PageInfo) {
      writer.apply {
        name("__typename")
        StringAdapter.toJson(this, customScalarAdapters, value.__typename)
        // The fragment's fields are written into this same object, with no name of their own.
        PageInfoImpl_ResponseAdapter.PageInfo.toJson(this, customScalarAdapters, value.pageInfo)
      }
    }

    val RESPONSE_NAMES = listOf("__typename")
  }

  /**
   * Polymorphic adapter: the __typename of each panel, checked against the query variables,
   * chooses which fragment adapters read the object.
   */
  object Panel : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Panel> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Panel {
      var __typename: String? = null

      // The loop stops as soon as selectName gives anything other than the __typename index.
      while (reader.selectName(RESPONSE_NAMES) == 0) {
        __typename = StringAdapter.fromJson(reader, customScalarAdapters)
      }
      // A missing typename fails with an explicit error here, because every branch below is chosen
      // by it.
      if (__typename == null) {
        throw IllegalStateException("__typename was not found")
      }

      // Each matching fragment re-reads the same object from its start
      val adapterContext = customScalarAdapters.adapterContext

      // Every kind except ClipsPanel also needs includeOnlyClips to be false. For example, a
      // typename of "LivePanel" with includeOnlyClips false fills livePanel and leaves the other
      // slots null; with includeOnlyClips true, livePanel stays null as well, and the Panel
      // carries only its __typename.
      val mediaPanel: MediaPanel? = if (and(possibleTypes("MediaPanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        // Each matching branch rewinds before reading, because the typename loop has already moved
        // the reader forward.
        reader.rewind()
        MediaPanelImpl_ResponseAdapter.MediaPanel.fromJson(reader, customScalarAdapters)
      } else null

      // ClipsPanel is the only kind that is read whatever the value of includeOnlyClips.
      val clipsPanel: ClipsPanel? = if (possibleTypes("ClipsPanel").evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        ClipsPanelImpl_ResponseAdapter.ClipsPanel.fromJson(reader, customScalarAdapters)
      } else null

      val episodesPanel: EpisodesPanel? = if (and(possibleTypes("EpisodesPanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        EpisodesPanelImpl_ResponseAdapter.EpisodesPanel.fromJson(reader, customScalarAdapters)
      } else null

      val livePanel: LivePanel? = if (and(possibleTypes("LivePanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        LivePanelImpl_ResponseAdapter.LivePanel.fromJson(reader, customScalarAdapters)
      } else null

      val singlePanel: SinglePanel? = if (and(possibleTypes("SinglePanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        SinglePanelImpl_ResponseAdapter.SinglePanel.fromJson(reader, customScalarAdapters)
      } else null

      val themePanel: ThemePanel? = if (and(possibleTypes("ThemePanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        ThemePanelImpl_ResponseAdapter.ThemePanel.fromJson(reader, customScalarAdapters)
      } else null

      val channelPanel: ChannelPanel? = if (and(possibleTypes("ChannelPanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        ChannelPanelImpl_ResponseAdapter.ChannelPanel.fromJson(reader, customScalarAdapters)
      } else null

      val sportEventPanel: SportEventPanel? = if (and(possibleTypes("SportEventPanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        SportEventPanelImpl_ResponseAdapter.SportEventPanel.fromJson(reader, customScalarAdapters)
      } else null

      val pagePanel: PagePanel? = if (and(possibleTypes("PagePanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        PagePanelImpl_ResponseAdapter.PagePanel.fromJson(reader, customScalarAdapters)
      } else null

      // The typename checked is "ContinueWatchingPanel", but the value is read with the
      // ContinueWatchingPanelLink adapter and stored as continueWatchingPanelLink.
      val continueWatchingPanel: ContinueWatchingPanelLink? = if (and(possibleTypes("ContinueWatchingPanel"), not(variable("includeOnlyClips"))).evaluate(adapterContext.variables(), __typename, adapterContext, null)) {
        reader.rewind()
        ContinueWatchingPanelLinkImpl_ResponseAdapter.ContinueWatchingPanelLink.fromJson(reader, customScalarAdapters)
      } else null

      // After the check above, __typename is smart-cast to non-null, so no !! is needed.
      return se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Panel(
        __typename = __typename,
        mediaPanel = mediaPanel,
        clipsPanel = clipsPanel,
        episodesPanel = episodesPanel,
        livePanel = livePanel,
        singlePanel = singlePanel,
        themePanel = themePanel,
        channelPanel = channelPanel,
        sportEventPanel = sportEventPanel,
        pagePanel = pagePanel,
        continueWatchingPanelLink = continueWatchingPanel
      )
    }

    /**
     * Writes __typename, then the fields of every non-null fragment into the same object;
     * fragments that are null are left out entirely.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.PageWithPanels.Panel) {
      writer.apply {
        name("__typename")
        StringAdapter.toJson(this, customScalarAdapters, value.__typename)
        value.mediaPanel?.let { MediaPanelImpl_ResponseAdapter.MediaPanel.toJson(this, customScalarAdapters, it) }
        value.clipsPanel?.let { ClipsPanelImpl_ResponseAdapter.ClipsPanel.toJson(this, customScalarAdapters, it) }
        value.episodesPanel?.let { EpisodesPanelImpl_ResponseAdapter.EpisodesPanel.toJson(this, customScalarAdapters, it) }
        value.livePanel?.let { LivePanelImpl_ResponseAdapter.LivePanel.toJson(this, customScalarAdapters, it) }
        value.singlePanel?.let { SinglePanelImpl_ResponseAdapter.SinglePanel.toJson(this, customScalarAdapters, it) }
        value.themePanel?.let { ThemePanelImpl_ResponseAdapter.ThemePanel.toJson(this, customScalarAdapters, it) }
        value.channelPanel?.let { ChannelPanelImpl_ResponseAdapter.ChannelPanel.toJson(this, customScalarAdapters, it) }
        value.sportEventPanel?.let { SportEventPanelImpl_ResponseAdapter.SportEventPanel.toJson(this, customScalarAdapters, it) }
        value.pagePanel?.let { PagePanelImpl_ResponseAdapter.PagePanel.toJson(this, customScalarAdapters, it) }
        value.continueWatchingPanelLink?.let { ContinueWatchingPanelLinkImpl_ResponseAdapter.ContinueWatchingPanelLink.toJson(this, customScalarAdapters, it) }
      }
    }

    /**
     * Only __typename is matched by name, and every other field is left to the fragment adapters.
     */
    val RESPONSE_NAMES = listOf("__typename")
  }
}
