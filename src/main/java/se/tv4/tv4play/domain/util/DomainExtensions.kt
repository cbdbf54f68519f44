/*
 * Derives search result counts from the fragment's per-type totals.
 */
package se.tv4.tv4play.domain.util

import se.tv4.tv4play.gatewayapi.graphql.fragment.ListSearchPageInfo

val ListSearchPageInfo.totalCountAll: Int
    get() {
        // Sums the five per-type totals read from the fragment's own totalCountAll field.
        return totalCountAll.movies +
                totalCountAll.series +
                totalCountAll.clips +
                totalCountAll.sportEvents +
                totalCountAll.pages
    }

fun ListSearchPageInfo.countByType(videoType: ListSearchVideoType): Int {
    // PROGRAM counts series and movies together; with no else branch, a new ListSearchVideoType
    // value needs its own branch here.
    return when (videoType) {
        ListSearchVideoType.CLIP -> totalCountAll.clips
        ListSearchVideoType.PAGE -> totalCountAll.pages
        ListSearchVideoType.PROGRAM -> totalCountAll.series + totalCountAll.movies
        ListSearchVideoType.SPORT_EVENT -> totalCountAll.sportEvents
    }
}
