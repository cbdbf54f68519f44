/*
 * Describes what a live panel returns: id, title and a content page of items plus paging info.
 * Each item is one of four types (episode, movie, channel, sport event). itemSelections holds one
 * inline fragment per type, and each fragment reads a single non-null field whose own selections
 * pair __typename with a fragment from the matching selections object. The content field takes an
 * input argument built from two argumentEntry pairs for offset and limit. Vals are ordered leaf
 * first because object properties initialize top to bottom and later lists reference earlier ones.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import util.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.Channel
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.LivePanelContent
import se.tv4.tv4play.gatewayapi.graphql.type.LivePanelItem
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent

object LivePanelSelections {
  /**
   * Used by episodeFields below; the Episode fragment's fields come from EpisodeSelections.
   */
  val episodeSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "Episode",
      possibleTypes = listOf("Episode"))
      .selections(EpisodeSelections.episodeFields)
      .build()
  )

  /**
   * buildFieldWithSelections attaches episodeSelections to the episode field builder, and its
   * result is passed straight to selections() in itemSelections. movieFields, channelFields and
   * sportEventFields are built the same way.
   */
  val episodeFields =
    CompiledFieldBuilders.buildFieldWithSelections(
      CompiledField.Builder(
        name = "episode",
        `type` = Episode.type.notNull()
      ),
      episodeSelections
    )

  val movieSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "Movie", possibleTypes = listOf("Movie"))
      .selections(MovieSelections.movieFields)
      .build()
  )

  val movieFields =
    CompiledFieldBuilders.buildFieldWithSelections(
      CompiledField.Builder(
        name = "movie", `type` = Movie.type.notNull()),
      selections = movieSelections
    )

  val channelSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "Channel",
      possibleTypes = listOf("Channel"))
      .selections(ChannelSelections.channelFields)
      .build()
  )

  val channelFields =
    CompiledFieldBuilders.buildFieldWithSelections(
      CompiledField.Builder(
        name = "channel", `type` = Channel.channelType.notNull()), selections = channelSelections
    )

  val sportEventSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "SportEvent",
      possibleTypes = listOf("SportEvent"))
      .selections(SportEventSelections.fields)
      .build()
  )

  val sportEventFields =
    CompiledFieldBuilders.buildFieldWithSelections(
      CompiledField.Builder(
        name = "sportEvent", `type` = SportEvent.type.notNull()), selections = sportEventSelections
    )

  /**
   * The response's __typename decides which of the four fragments applies, so a LivePanelMovieItem
   * is read only through movieFields. An item of a type outside these four matches no fragment and
   * leaves only __typename selected.
   */
  val itemSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    )
      .build(),
    CompiledFragment.Builder(
      typeCondition = "LivePanelEpisodeItem",
      possibleTypes = listOf("LivePanelEpisodeItem"))
      .selections(episodeFields)
      .build(),
    CompiledFragment.Builder(
      typeCondition = "LivePanelMovieItem",
      possibleTypes = listOf("LivePanelMovieItem"))
      .selections(movieFields)
      .build(),
    CompiledFragment.Builder(
      typeCondition = "LivePanelChannelItem",
      possibleTypes = listOf("LivePanelChannelItem"))
      .selections(channelFields)
      .build(),
    CompiledFragment.Builder(
      typeCondition = "LivePanelSportEventItem",
      possibleTypes = listOf("LivePanelSportEventItem"))
      .selections(sportEventFields)
      .build()
  )

  /**
   * Paging fields come from PageInfoSelections, placed under a PageInfo fragment with __typename,
   * as for the items.
   */
  val pageInfoSelections = listOf(
    CompiledField.Builder(
      name = "__typename",
      `type` = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "PageInfo",
      possibleTypes = listOf("PageInfo")
    ).selections(PageInfoSelections.pageInfoFields)
      .build()
  )

  /**
   * items is a non-null list of non-null items, and pageInfo is non-null too.
   */
  val contentFields = listOf(
    CompiledField.Builder(
      name = "items",
      `type` = LivePanelItem.type.notNull().list().notNull())
      .selections(itemSelections)
      .build(),
    CompiledField.Builder(
      name = "pageInfo",
      `type` = PageInfo.type.notNull())
      .selections(pageInfoSelections)
      .build()
  )

  /**
   * content takes one argument, input, an object whose two entries come from
   * CompiledFieldBuilders.argumentEntry with the pairs panelItemOffset/offset and
   * panelItemLimit/limit. The page of items returned therefore follows those values at request
   * time.
   */
  val livePanelFields = listOf(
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
      "content",
      `type` = LivePanelContent.type.notNull())
      .arguments(listOf(
        CompiledArgument.Builder(
          "input",
          mapOf(
            CompiledFieldBuilders.argumentEntry("panelItemOffset", "offset"),
            CompiledFieldBuilders.argumentEntry("panelItemLimit", "limit")
          )).build()))
      .selections(contentFields)
      .build()
  )
}
