/*
 * Paging state of a list search: whether another page follows, the next offset if any, and total
 * counts for each content kind.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class ListSearchPageInfo(val hasNextPage: Boolean, val nextPageOffset: Int?, val totalCountAll: TotalCountAll) : Fragment.Data {
  data class TotalCountAll(val clips: Int, val movies: Int, val pages: Int, val series: Int, val sportEvents: Int)
}
