package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.util.totalCountAll
import se.tv4.tv4play.gatewayapi.graphql.fragment.ListSearchPageInfo
import se.tv4.tv4play.gatewayapi.graphql.fragment.PageInfo

/**
 * totalCount comes from totalCountAll() here, while toPagination below copies totalCount from the
 * fragment unchanged.
 */
fun ListSearchPageInfo.toSearchPagination(): Pagination =
    Pagination(
        totalCount = totalCountAll(),
        nextPageOffset = nextPageOffset,
        hasNextPage = hasNextPage,
    )

fun PageInfo.toPagination(): Pagination =
    Pagination(
        totalCount = totalCount,
        nextPageOffset = nextPageOffset,
        hasNextPage = hasNextPage,
    )
