/*
 * Describes one GraphQL operation that fetches a season and one page of its episodes, ready for an
 * Apollo client to run. The constructor values become query variables: serializeVariables hands
 * the instance to the variables adapter, and document() supplies the query text that names those
 * variables. adapter() turns the JSON reply into Data, whose nullable Season holds the typename
 * and the parsed SeasonWithEpisodes fragment. The document passes episodesOffset and episodesLimit
 * as the episodes input offset and limit, so moving to another page of episodes takes a new
 * instance with a new offset.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.SeasonQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.SeasonQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.SeasonWithEpisodes
import se.tv4.tv4play.gatewayapi.graphql.selections.SeasonQuerySelections
import se.tv4.tv4play.gatewayapi.graphql.type.SortOrder

class SeasonQuery(
    val seasonId: String,
    val episodesOffset: Int,
    val episodesLimit: Int,
    val sortOrder: SortOrder?
) : Query<SeasonQuery.Data> {
    val skipProgress: Optional<Boolean?> = Optional.Absent

    override fun adapter(): ObjectAdapter<Data> {
        // Wraps the Data response adapter as an object adapter with buffering off (the false
        // argument), so fields are read in the order the JSON stream gives them.
        return SeasonQuery_ResponseAdapter.Data.obj(false)
    }

    override fun document(): String {
        // Query text with every fragment written out. The variable names here must match what the
        // variables adapter writes, and sortOrder is declared without "!", so a null value is
        // allowed.
        return "query SeasonQuery(\$seasonId: ID!, \$episodesOffset: Int!, \$episodesLimit: Int!, \$sortOrder: SortOrder, \$skipProgress: Boolean = false ) { season(id: \$seasonId) { __typename ...SeasonWithEpisodes } }  fragment PageInfo on PageInfo { hasNextPage nextPageOffset totalCount }  fragment Synopsis on Synopsis { brief medium long }  fragment SeasonLink on SeasonLink { id title seasonId numberOfEpisodes }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Image on Image { id source }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment Duration on Duration { readableShort seconds }  fragment Episode on Episode { id slug title extendedTitle synopsis { __typename ...Synopsis } seasonId series { id title genres allSeasonLinks { __typename ...SeasonLink } parentalRating { __typename ...ParentalRating } images { logo { __typename ...Image } main16x9 { __typename ...Image } } } episodeNumber playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } liveEventEnd { __typename ...DateTime } isLiveContentEpisode: isLiveContent parentalRating { __typename ...ParentalRating } images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled progress @skip(if: \$skipProgress) { percent timeLeft } isLiveContent access { hasAccess } duration { __typename ...Duration } parentalRating { __typename ...ParentalRating } mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment SeasonWithEpisodes on Season { id title numberOfEpisodes slug episodes(input: { offset: \$episodesOffset limit: \$episodesLimit sortOrder: \$sortOrder } ) { initialSortOrder pageInfo { __typename ...PageInfo } items { __typename ...Episode } } }"
    }

    override fun id(): String {
        // Fixed operation id that Apollo can use to identify this operation in place of the full
        // document text.
        return "73d8c31ff7d48e05fae591f065f42d0f7c881e7b7db1d264ad8b28b0267849d4"
    }

    override fun name(): String = "SeasonQuery"

    /**
     * Root "data" field of type Query carrying the season selections, which tell Apollo's cache
     * layer which fields this operation selects.
     */
    override fun rootField(): CompiledField = CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Query.type).selections(SeasonQuerySelections.seasonFields).build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        SeasonQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
    }

    override fun hashCode(): Int {
        var result = seasonId.hashCode()
        result = 31 * result + episodesOffset.hashCode()
        result = 31 * result + episodesLimit.hashCode()
        // A null sortOrder hashes as Int 0, whose hash is 0, so it adds nothing before the next
        // multiply. For example, with a seasonId hash of h, offset 0 and limit 20, the running
        // value after this line is ((h*31+0)*31+20)*31+0, wrapping on Int overflow.
        result = 31 * result + (sortOrder ?: 0).hashCode()
        result = 31 * result + skipProgress.hashCode()
        return result
    }

    /**
     * Compares the same five values that hashCode combines, so equal queries also hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is SeasonQuery && seasonId == other.seasonId &&
            episodesOffset == other.episodesOffset &&
            episodesLimit == other.episodesLimit &&
            sortOrder == other.sortOrder &&
            skipProgress == other.skipProgress
    }

    override fun toString(): String {
        return "SeasonQuery(seasonId=" + seasonId + ", episodesOffset=" + episodesOffset + ", episodesLimit=" + episodesLimit + ", sortOrder=" + sortOrder + ", skipProgress=" + skipProgress + ')'
    }

    /**
     * Root of the parsed reply; season is null when the response's season field is null.
     */
    class Data(val season: Season?) : Query.Data {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Data && season == other.season
        }

        override fun hashCode(): Int {
            return season.hashCode()
        }

        override fun toString(): String {
            return "Data(season=" + season + ')'
        }
    }

    /**
     * typename holds the __typename that the document requests beside the fragment spread, and
     * seasonWithEpisodes holds the fragment's fields parsed from the same JSON object.
     */
    class Season(val typename: kotlin.String, val seasonWithEpisodes: SeasonWithEpisodes) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Season && typename == other.typename &&
                seasonWithEpisodes == other.seasonWithEpisodes
        }

        override fun hashCode(): Int {
            var result = typename.hashCode()
            result = 31 * result + seasonWithEpisodes.hashCode()
            return result
        }

        override fun toString(): String {
            return "Season(__typename=" + typename + ", seasonWithEpisodes=" + seasonWithEpisodes + ')'
        }
    }

    companion object
}
