/*
 * Describes one GraphQL operation that looks up a media item by id and, when it is a series,
 * fetches the series details plus a list of recommended titles. mediaId and recommendationsLimit
 * are the only variables: serializeVariables passes the instance to the variables adapter, and
 * document() holds the query text. adapter() parses the reply into Data, whose nullable Media
 * wraps an optional OnSeries carrying the parsed SeriesWithRecommendations fragment. Only the
 * recommendation count can be changed, because the document fixes the recommendations offset at 0
 * and the types at SERIES and MOVIE.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.SeriesRecommendationsQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.SeriesRecommendationsQuery_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesWithRecommendations
import se.tv4.tv4play.gatewayapi.graphql.selections.SeriesRecommendationsQuerySelections

class SeriesRecommendationsQuery(val mediaId: String, val recommendationsLimit: Int) : Query<SeriesRecommendationsQuery.Data> {
    override fun adapter(): ObjectAdapter<Data> {
        // Wraps the Data response adapter as an unbuffered object adapter, so fields are read in
        // stream order.
        return SeriesRecommendationsQuery_ResponseAdapter.Data.obj(false)
    }

    override fun document(): String {
        // media is selected through an inline fragment on Series, so only a series result fills in
        // the series fields. The recommendations call takes its limit from $recommendationsLimit
        // with a constant offset of 0, so every request returns the first page of recommendations.
        // The Movie fragments are here because recommended items can be RecommendedMovie entries.
        return "query SeriesRecommendationsQuery(\$mediaId: ID!, \$recommendationsLimit: Int!) { media(id: \$mediaId) { __typename ... on Series { __typename ...SeriesWithRecommendations } } }  fragment Label on Label { id airtime announcement recurringBroadcast hideOnPanels }  fragment Synopsis on Synopsis { brief medium long }  fragment Image on Image { id source }  fragment Color on Color { hex }  fragment ImageMeta on ImageMeta { muteBgColor { __typename ...Color } blurHash }  fragment ImageWithMeta on Image { __typename ...Image meta { __typename ...ImageMeta } }  fragment SeriesImages on SeriesImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment ActorCredit on Actor { characterName name type }  fragment Credit on Credit { name type }  fragment SeriesCredits on SeriesCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } hosts { __typename ...Credit } }  fragment ParentalRating on ParentalRating { sweden { ageRecommendation suitableForChildren } finland { ageRestriction reason } }  fragment Series on Series { id slug title label { __typename ...Label } editorialInfoText genres mediaClassification synopsis { __typename ...Synopsis } numberOfAvailableSeasons trailers { mp4 } images { __typename ...SeriesImages } credits { __typename ...SeriesCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled cdpPageOverride { id } upsell { tierName tierId labelText } }  fragment MovieImages on MovieImages { main16x9 { __typename ...ImageWithMeta } main16x9Annotated { __typename ...Image } cover2x3 { __typename ...Image } poster2x3 { __typename ...Image } brandLogo { __typename ...Image } logo { __typename ...Image } }  fragment DateTime on DateTime { readableDateTime readableDate isoString }  fragment Duration on Duration { readableShort seconds }  fragment Country on Country { countryCode name }  fragment MovieCredits on MovieCredits { actors { __typename ...ActorCredit } directors { __typename ...Credit } }  fragment Movie on Movie { id slug title humanCallToAction label { __typename ...Label } editorialInfoText genres synopsis { __typename ...Synopsis } images { __typename ...MovieImages } playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } isLiveContent access { hasAccess } duration { __typename ...Duration } trailers { mp4 } productionCountries { __typename ...Country } productionYear credits { __typename ...MovieCredits } parentalRating { __typename ...ParentalRating } isPollFeatureEnabled mediaClassification upsell { tierName tierId labelText } offlineDownloadAllowed }  fragment Clip on Clip { id title description slug images { main16x9 { __typename ...ImageWithMeta } } isPollFeatureEnabled playableFrom { __typename ...DateTime } playableUntil { __typename ...DateTime } parent { __typename ... on ClipParentSeriesLink { id title } ... on ClipParentMovieLink { id title } } mediaClassification access { hasAccess } duration { __typename ...Duration } isLiveContent }  fragment MediaRecommendationsResult on MediaRecommendationsResult { items { __typename ... on RecommendedMovie { movie { __typename ...Movie } } ... on RecommendedSeries { series { __typename ...Series } } ... on RecommendedClip { clip { __typename ...Clip } } } }  fragment SeriesWithRecommendations on Series { __typename ...Series recommendations(input: { limit: \$recommendationsLimit offset: 0 types: [SERIES,MOVIE] } ) { __typename ...MediaRecommendationsResult } }"
    }

    override fun id(): String {
        // Fixed operation id that Apollo can use to identify this operation in place of the
        // document text.
        return "7f0d155d5ed40ee0e6cafdb441c9481e13100b339e80d1bdfc067a41db31639f"
    }

    override fun name(): String = "SeriesRecommendationsQuery"

    /**
     * Root "data" field of type Query with the media selections, telling Apollo's cache which
     * fields this operation selects.
     */
    override fun rootField(): CompiledField = CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Query.type).selections(SeriesRecommendationsQuerySelections.mediaFields).build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Delegates to the variables adapter, which reads mediaId and recommendationsLimit from
        // this instance.
        SeriesRecommendationsQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two instances are equal when both variable values match.
        return other is SeriesRecommendationsQuery && mediaId == other.mediaId &&
            recommendationsLimit == other.recommendationsLimit
    }

    override fun hashCode(): Int {
        // Combines the two values that equals compares, so equal queries hash alike. For example,
        // a mediaId hashing to 1 with a limit of 10 gives 31*1+10 = 41; large hashes wrap around
        // in Int arithmetic.
        return 31 * mediaId.hashCode() + recommendationsLimit
    }

    override fun toString(): kotlin.String {
        return "SeriesRecommendationsQuery(mediaId=null, recommendationsLimit=0)"
    }

    /**
     * Root of the parsed reply; media is null when the response's media field is null.
     */
    class Data(val media: Media?) : Query.Data {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Data && media == other.media
        }

        override fun hashCode(): Int {
            return media.hashCode()
        }

        override fun toString(): kotlin.String {
            return "Data(media=" + media + ')'
        }
    }

    /**
     * typename holds the concrete type the server reported for the media item. onSeries is
     * nullable because the series fields come from an inline fragment that only matches Series.
     */
    class Media(val typename: kotlin.String, val onSeries: OnSeries?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Media && typename == other.typename &&
                onSeries == other.onSeries
        }

        override fun hashCode(): Int {
            var result = typename.hashCode()
            // A null onSeries hashes as 0, so a media item that is not a series hashes to 31 times
            // its typename hash.
            result = 31 * result + (onSeries ?: 0).hashCode()
            return result
        }

        override fun toString(): kotlin.String {
            return "Media(__typename=" + typename + ", onSeries=" + onSeries + ')'
        }
    }

    /**
     * Holds the fields of the Series branch: its own typename and the SeriesWithRecommendations
     * fragment, which covers both the series details and its recommendations result.
     */
    class OnSeries(val typename: kotlin.String, val seriesWithRecommendations: SeriesWithRecommendations) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is OnSeries && typename == other.typename &&
                seriesWithRecommendations == other.seriesWithRecommendations
        }

        override fun hashCode(): Int {
            var result = typename.hashCode()
            result = 31 * result + seriesWithRecommendations.hashCode()
            return result
        }

        override fun toString(): kotlin.String {
            return "OnSeries(__typename=" + typename + ", seriesWithRecommendations=" + seriesWithRecommendations + ')'
        }
    }

    companion object
}
