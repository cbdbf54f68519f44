/*
 * Builds a fixed cursor of search suggestions while it is constructed. The constructor runs the
 * program search to completion, then adds one row per hit in the column order of COLUMNS. Nothing
 * is fetched after construction, so later reads see only these rows.
 */
package se.tv4.tv4play.ui.tv.globalsearch

import android.app.SearchManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import kotlinx.coroutines.runBlocking
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import timber.log.Timber

/**
 * The system's search suggestion rows for [query]: one row per program hit, holding its title,
 * description, card image (through the image proxy) and the custom-scheme details link the hub opens.
 * A failed search gives an empty cursor.
 */
class GlobalSearchCursor(
    searchApi: SearchApi,
    remoteConfigCache: RemoteConfigCache,
    query: String
) : MatrixCursor(COLUMNS) {

    init {
        try {
            // runBlocking holds the constructing thread until the search returns, with at most
            // LIMIT hits starting at offset 0.
            val hits = runBlocking { searchApi.searchPrograms(query, PaginationInput(0, LIMIT)) }.items
            // Row ids are the hit's index, from 0 up to at most 19, and each array must follow the
            // column order of COLUMNS. appendQueryParameter encodes the source image URL into the
            // proxy link.
            hits.forEachIndexed { index, asset ->
                addRow(
                    arrayOf<Any?>(
                        index,
                        asset.title,
                        asset.description,
                        Uri.parse(remoteConfigCache.config.imageProxyUrl).buildUpon()
                            .appendQueryParameter("source", asset.images.main16x9.url)
                            .appendQueryParameter("width", CARD_IMAGE_WIDTH.toString())
                            .build().toString(),
                        "x-mtvsuomi://details/${asset.id}"
                    )
                )
            }
        } catch (e: Exception) {
            // Rows added before a failure stay in the cursor, and the query text goes into the
            // log.
            Timber.w(e, "Global search failed for query: %s", query)
        }
    }

    companion object {
        private const val LIMIT = 20
        private const val CARD_IMAGE_WIDTH = 400

        val COLUMNS = arrayOf(
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
        )
    }
}
