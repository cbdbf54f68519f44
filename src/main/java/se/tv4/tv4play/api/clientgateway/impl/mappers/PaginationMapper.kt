package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.gatewayapi.graphql.fragment.ListSearchPageInfo
import se.tv4.tv4play.gatewayapi.graphql.fragment.PageInfo

/**
 * totalCount sums the totalCountAll counts here, while toPagination below copies totalCount from the
 * fragment unchanged.
 */
fun ListSearchPageInfo.toSearchPagination(): Pagination =
    Pagination(
        totalCount = with(totalCountAll) { clips + movies + pages + series + sportEvents },
        nextPageOffset = nextPageOffset ?: 0,
        hasNextPage = hasNextPage,
    )

fun PageInfo.toPagination(): Pagination =
    Pagination(
        totalCount = totalCount,
        nextPageOffset = nextPageOffset ?: 0,
        hasNextPage = hasNextPage,
    )
