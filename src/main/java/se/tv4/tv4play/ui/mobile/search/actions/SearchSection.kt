package se.tv4.tv4play.ui.mobile.search.actions

import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes

/**
 * The result types shown under the tab at this position, in the tab order the search screen
 * builds (all, programs, clips, sport events, pages). With extended access only the programs tab
 * exists. A position outside the tabs gives an empty list.
 */
internal fun Int.toSearchSection(hasExtendedAccess: Boolean): List<ListSearchTypes> =
    if (hasExtendedAccess) {
        listOf(ListSearchTypes.SERIES, ListSearchTypes.MOVIE)
    } else {
        when (this) {
            0 -> listOf(
                ListSearchTypes.SERIES,
                ListSearchTypes.MOVIE,
                ListSearchTypes.CLIP,
                ListSearchTypes.SPORT_EVENT,
                ListSearchTypes.PAGE,
            )
            1 -> listOf(ListSearchTypes.SERIES, ListSearchTypes.MOVIE)
            2 -> listOf(ListSearchTypes.CLIP)
            3 -> listOf(ListSearchTypes.SPORT_EVENT)
            4 -> listOf(ListSearchTypes.PAGE)
            else -> emptyList()
        }
    }
