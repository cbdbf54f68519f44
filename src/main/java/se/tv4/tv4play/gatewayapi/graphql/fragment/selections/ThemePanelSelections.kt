/*
 * Declares, as Apollo compiled selections, the fields a theme panel fragment requests from the
 * gateway and the type of each. The fields list at the bottom is the entry point, and its images,
 * link, trailers and campaignDetails children point at the helper lists above. The link selection
 * fans out to per-type inline fragments that reuse the Movie, Series, SportEvent, Episode, Clip
 * and Page selections from their own objects. Object properties initialize in declaration order,
 * so each helper has to be declared before the list that uses it, or it would still be unset when
 * read.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Clip
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.Page
import se.tv4.tv4play.gatewayapi.graphql.type.Series
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.type.ThemePanelCampaign
import se.tv4.tv4play.gatewayapi.graphql.type.ThemePanelImages
import se.tv4.tv4play.gatewayapi.graphql.type.ThemePanelLink
import se.tv4.tv4play.gatewayapi.graphql.type.Trailers

object ThemePanelSelections {

    /**
     * __typename decides whether the Image fragment applies. The fragment's fields come from
     * ImageWithMetaSelections.imageWithMetaFields rather than the plain image fields.
     */
    val imageFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        ).selections(
            selections = ImageWithMetaSelections.imageWithMetaFields,
        ).build(),
    )

    /**
     * image16x9 is nullable, so a panel's images object can come back without it.
     */
    val image16x9 = listOf(
        CompiledField.Builder(
            name = "image16x9",
            type = Image.type,
        ).selections(
            selections = imageFragmentSelections,
        ).build(),
    )

    /**
     * The fragment lists and wrapper lists below share one shape: a required field (movie, series,
     * sportEvent, episode, clip or page) whose own selections are __typename plus a fragment on
     * the matching type. For example, movie leads to movieFragmentSelections, which leads to
     * MovieSelections.movieFields.
     */
    val movieFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie"),
        ).selections(
            selections = MovieSelections.movieFields,
        ).build(),
    )

    /**
     * movie is declared non-null, so a ThemePanelMovieLink must carry a movie object. The same
     * holds for series, sportEvent, episode, clip and page below.
     */
    val movie = listOf(
        CompiledField.Builder(
            name = "movie",
            type = Movie.type.notNull(),
        ).selections(
            selections = movieFragmentSelections,
        ).build(),
    )

    val seriesFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series"),
        ).selections(
            selections = SeriesSelections.seriesFields,
        ).build(),
    )

    val series = listOf(
        CompiledField.Builder(
            name = "series",
            type = Series.type.notNull(),
        ).selections(
            selections = seriesFragmentSelections,
        ).build(),
    )

    val sportEventFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent"),
        ).selections(
            selections = SportEventSelections.fields,
        ).build(),
    )

    val sportEvent = listOf(
        CompiledField.Builder(
            name = "sportEvent",
            type = SportEvent.type.notNull(),
        ).selections(
            selections = sportEventFragmentSelections,
        ).build(),
    )

    val episodeFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode"),
        ).selections(
            selections = EpisodeSelections.episodeFields,
        ).build(),
    )

    val episode = listOf(
        CompiledField.Builder(
            name = "episode",
            type = Episode.type.notNull(),
        ).selections(
            selections = episodeFragmentSelections,
        ).build(),
    )

    val clipFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip"),
        ).selections(
            selections = ClipSelections.clipFields,
        ).build(),
    )

    val clip = listOf(
        CompiledField.Builder(
            name = "clip",
            type = Clip.type.notNull(),
        ).selections(
            selections = clipFragmentSelections,
        ).build(),
    )

    val pageFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Page",
            possibleTypes = listOf("Page"),
        ).selections(
            selections = PageSelections.pageFields,
        ).build(),
    )

    val page = listOf(
        CompiledField.Builder(
            name = "page",
            type = Page.type.notNull(),
        ).selections(
            selections = pageFragmentSelections,
        ).build(),
    )

    /**
     * These are plain nullable URL strings with no nested object, so a urls link may carry either,
     * both or neither of appUrl and webUrl.
     */
    val urlsLink = listOf(
        CompiledField.Builder(
            name = "appUrl",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "webUrl",
            type = GraphQLString.type,
        ).build(),
    )

    /**
     * Picks fields by the concrete link type. Each fragment names a single possibleType, so at
     * most one applies. A link with __typename ThemePanelClipLink yields __typename plus clip, and
     * ThemePanelUrlsLink yields appUrl and webUrl. A __typename matching none of the seven yields
     * only __typename.
     */
    val linkSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanelMovieLink",
            possibleTypes = listOf("ThemePanelMovieLink"),
        ).selections(
            selections = movie,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanelSeriesLink",
            possibleTypes = listOf("ThemePanelSeriesLink"),
        ).selections(
            selections = series,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanelSportEventLink",
            possibleTypes = listOf("ThemePanelSportEventLink"),
        ).selections(
            selections = sportEvent,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanelEpisodeLink",
            possibleTypes = listOf("ThemePanelEpisodeLink"),
        ).selections(
            selections = episode,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanelClipLink",
            possibleTypes = listOf("ThemePanelClipLink"),
        ).selections(
            selections = clip,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanelPageLink",
            possibleTypes = listOf("ThemePanelPageLink"),
        ).selections(
            selections = page,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanelUrlsLink",
            possibleTypes = listOf("ThemePanelUrlsLink"),
        ).selections(
            selections = urlsLink,
        ).build(),
    )

    /**
     * Trailers are reduced to one nullable mp4 string.
     */
    val trailer = listOf(
        CompiledField.Builder(
            name = "mp4",
            type = GraphQLString.type,
        ).build(),
    )

    /**
     * campaignLabelSource and campaignDetails nest: campaignDetails selects an optional
     * campaignLabelImage, and from that image only its required source string, not the shared
     * image fields.
     */
    val campaignLabelSource = listOf(
        CompiledField.Builder(
            name = "source",
            type = GraphQLString.type.notNull(),
        ).build(),
    )

    val campaignDetails = listOf(
        CompiledField.Builder(
            name = "campaignLabelImage",
            type = Image.type,
        ).selections(
            selections = campaignLabelSource,
        ).build(),
    )

    /**
     * This is the top-level theme panel selection. Only id, title and linkText are declared
     * non-null, so every other field here may be missing from a response.
     */
    val fields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "subtitle",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "pitch",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "showMetadataForLink",
            type = GraphQLBoolean.type,
        ).build(),
        CompiledField.Builder(
            name = "hexColor",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "images",
            type = ThemePanelImages.type,
        ).selections(
            selections = image16x9,
        ).build(),
        CompiledField.Builder(
            name = "linkText",
            type = GraphQLString.type.notNull(),
        ).alias(
            "linkTextThemePanel",
        ).build(),
        CompiledField.Builder(
            name = "link",
            type = ThemePanelLink.type,
        ).selections(
            selections = linkSelections,
        ).build(),
        CompiledField.Builder(
            name = "trailers",
            type = Trailers.type,
        ).selections(
            selections = trailer,
        ).build(),
        CompiledField.Builder(
            name = "tierName",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "disclaimer",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "bullets",
            type = GraphQLString.type.notNull().list(),
        ).build(),
        CompiledField.Builder(
            name = "campaignDetails",
            type = ThemePanelCampaign.type,
        ).selections(
            selections = campaignDetails,
        ).build(),
    )
}
