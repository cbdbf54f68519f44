/*
 * Fills a TV lazy list with one item per carousel row built from the page, passing each row's
 * index, the full row list and the shared focus, scroll and click state to
 * FallbackPageItemsContent. A null page or an empty row list adds no items.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.ui.focus.FocusRequester
import androidx.tv.foundation.lazy.list.TvLazyListScope
import androidx.tv.foundation.lazy.list.TvLazyListState
import androidx.tv.foundation.lazy.list.itemsIndexed
import kotlinx.coroutines.CoroutineScope
import se.tv4.tv4play.domain.model.content.fallback.FallbackPage
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem
import se.tv4.tv4play.domain.model.content.fallback.toCarouselRows

class FallbackPageRowsLambda(val page: FallbackPage?, val activity: TvFallbackActivity, val hasFocus: Boolean, val closeButtonFocusRequester: FocusRequester, val listState: TvLazyListState, val coroutineScope: CoroutineScope, val onRowClick: (FallbackPageRowItem) -> Unit) : (TvLazyListScope) -> Unit {

	override fun invoke(scope: TvLazyListScope) {
		val rows = if(page != null) { page.toCarouselRows(activity) } else { null }
		if (rows != null) {
			if (rows.size != 0) {
				// page!! cannot fail here, because rows is only non-null when page is non-null.
				scope.itemsIndexed(rows) { index, row ->
					FallbackPageItemsContent(index, row, activity, page!!, hasFocus, closeButtonFocusRequester, listState, coroutineScope, rows, onRowClick)
				}
			}
		}
	}

}
