/*
 * Describes the fields fetched for a single panel: id, title, images, pitch texts, an aliased
 * linkText, a link and trailers. The link is polymorphic: linkFields checks __typename against
 * seven SinglePanel*Link conditions. Each condition selects one notNull target (series, movie,
 * episode, clip, page, sportEvent or channel) through its own pair of __typename and fragment.
 * Lists are declared innermost first, because object properties initialize in order and a list
 * read before its declaration would still be null.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

import se.tv4.tv4play.gatewayapi.graphql.type.Channel
import se.tv4.tv4play.gatewayapi.graphql.type.Clip
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.Page
import se.tv4.tv4play.gatewayapi.graphql.type.Series
import se.tv4.tv4play.gatewayapi.graphql.type.SinglePanelImages
import se.tv4.tv4play.gatewayapi.graphql.type.SinglePanelLink
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.type.Trailers

@StabilityInferred(parameters = 0)
object SinglePanelSelections {
    /**
     * Sub-selection for image16x9; it selects ImageWithMetaSelections.imageWithMetaFields under an
     * Image condition.
     */
    val imageFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(
            selections = ImageWithMetaSelections.imageWithMetaFields
        ).build()
    )

    /**
     * Sub-selection for image2x3, with the same content as imageFragment: __typename plus
     * ImageWithMetaSelections.imageWithMetaFields.
     */
    val imageWithMetaFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(
            selections = ImageWithMetaSelections.imageWithMetaFields
        ).build()
    )

    /**
     * Both sizes are nullable Image fields, so a panel may return either, both or neither. The
     * images field itself is also nullable in selections.
     */
    val imageFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "image16x9", type = Image.type
        ).selections(
            selections = imageFragment
        ).build(),
        CompiledField.Builder(
            name = "image2x3", type = Image.type
        ).selections(
            selections = imageWithMetaFragment
        ).build()
    )

    /**
     * Reuses SeriesSelections.seriesFields under a Series condition, the same set that
     * SeriesWithPersonalizedContentSelections selects.
     */
    val seriesFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series")
        ).selections(
            selections = SeriesSelections.seriesFields
        ).build()
    )

    /**
     * Selected only inside the SinglePanelSeriesLink condition. series is notNull there, so such a
     * link must carry its series.
     */
    val seriesFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "series", type = Series.type.notNull()
        ).selections(
            selections = seriesFragment
        ).build()
    )

    /**
     * Reuses MovieSelections.movieFields under a Movie condition.
     */
    val movieFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie")
        ).selections(
            selections = MovieSelections.movieFields
        ).build()
    )

    /**
     * Selected only for SinglePanelMovieLink; movie is notNull within that link.
     */
    val movieFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "movie", type = Movie.type.notNull()
        ).selections(
            selections = movieFragment
        ).build()
    )

    /**
     * Unlike the other targets, this Episode condition selects
     * SinglePanelEpisodeSelections.selections. That list again starts with __typename and an
     * Episode condition, and it adds series.images.brandLogo. Episode links therefore also fetch
     * the series logo.
     */
    val episodeFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode")
        ).selections(
            selections = SinglePanelEpisodeSelections.selections
        ).build()
    )

    /**
     * Selected only for SinglePanelEpisodeLink; episode is notNull within that link.
     */
    val episodeFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "episode", type = Episode.type.notNull()
        ).selections(
            selections = episodeFragment
        ).build()
    )

    /**
     * Reuses ClipSelections.clipFields under a Clip condition.
     */
    val clipFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip")
        ).selections(
            selections = ClipSelections.clipFields
        ).build()
    )

    /**
     * Selected only for SinglePanelClipLink; clip is notNull within that link.
     */
    val clipFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "clip", type = Clip.type.notNull()
        ).selections(
            selections = clipFragment
        ).build()
    )

    /**
     * Reuses PageSelections.pageFields under a Page condition.
     */
    val pageFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Page",
            possibleTypes = listOf("Page")
        ).selections(
            selections = PageSelections.pageFields
        ).build()
    )

    /**
     * Selected only for SinglePanelPageLink; page is notNull within that link.
     */
    val pageFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "page", type = Page.type.notNull()
        ).selections(
            selections = pageFragment
        ).build()
    )

    /**
     * Reuses SportEventSelections.fields under a SportEvent condition.
     */
    val sportEventFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent")
        ).selections(
            selections = SportEventSelections.fields
        ).build()
    )

    /**
     * Selected only for SinglePanelSportEventLink; sportEvent is notNull within that link.
     */
    val sportEventFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "sportEvent", type = SportEvent.type.notNull()
        ).selections(
            selections = sportEventFragment
        ).build()
    )

    /**
     * Reuses ChannelSelections.channelFields under a Channel condition.
     */
    val channelFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Channel",
            possibleTypes = listOf("Channel")
        ).selections(
            selections = ChannelSelections.channelFields
        ).build()
    )

    /**
     * Selected only for SinglePanelChannelLink; its type comes from Channel.channelType and is
     * made notNull.
     */
    val channelFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "channel", type = Channel.channelType.notNull()
        ).selections(
            selections = channelFragment
        ).build()
    )

    /**
     * Each condition lists exactly one possible type, so at most one fragment matches a given
     * link. For example, a response with __typename SinglePanelClipLink reads only clip, through
     * clipFields. A typename outside the seven conditions matches none of them and leaves just
     * __typename.
     */
    val linkFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanelSeriesLink",
            possibleTypes = listOf("SinglePanelSeriesLink")
        ).selections(
            selections = seriesFields
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanelMovieLink",
            possibleTypes = listOf("SinglePanelMovieLink")
        ).selections(
            selections = movieFields
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanelEpisodeLink",
            possibleTypes = listOf("SinglePanelEpisodeLink")
        ).selections(
            selections = episodeFields
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanelClipLink",
            possibleTypes = listOf("SinglePanelClipLink")
        ).selections(
            selections = clipFields
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanelPageLink",
            possibleTypes = listOf("SinglePanelPageLink")
        ).selections(
            selections = pageFields
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanelSportEventLink",
            possibleTypes = listOf("SinglePanelSportEventLink")
        ).selections(
            selections = sportEventFields
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanelChannelLink",
            possibleTypes = listOf("SinglePanelChannelLink")
        ).selections(
            selections = channelFields
        ).build()
    )

    /**
     * Only the nullable mp4 string is requested from trailers.
     */
    val trailerFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "mp4", type = GraphQLString.type
        ).build()
    )

    /**
     * linkText is aliased, so the response carries it under the key linkTextSinglePanel and
     * parsing must look it up there; the schema name stays linkText. id, title and linkText are
     * notNull, while images, pitch, shortPitch, link and trailers may be null.
     */
    val selections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id", type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "title", type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "images", type = SinglePanelImages.type
        ).selections(
            selections = imageFields
        ).build(),
        CompiledField.Builder(
            name = "pitch", type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "shortPitch", type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "linkText", type = GraphQLString.type.notNull()
        ).alias(
            alias = "linkTextSinglePanel"
        ).build(),
        CompiledField.Builder(
            name = "link", type = SinglePanelLink.type
        ).selections(
            selections = linkFields
        ).build(),
        CompiledField.Builder(
            name = "trailers", type = Trailers.type
        ).selections(
            selections = trailerFields
        ).build()
    )
}
