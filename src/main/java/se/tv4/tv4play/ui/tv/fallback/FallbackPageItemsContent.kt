/*
 * Builds one item of the fallback page's lazy column. The first item carries the page header above
 * its carousel row, and every item draws its row through the activity's PageRow. The full row list
 * is passed in only so the last row can be detected and given extra bottom spacing.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListState
import kotlinx.coroutines.CoroutineScope
import se.tv4.tv4play.domain.model.content.fallback.FallbackPage
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRow
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem

@Composable
internal fun FallbackPageItemsContent(
    index: Int,
    safeRow: FallbackPageRow,
    activity: TvFallbackActivity,
    safePage: FallbackPage,
    showAllClear: Boolean,
    focusRequester: FocusRequester,
    listState: TvLazyListState,
    coroutineScope: CoroutineScope,
    rows: List<FallbackPageRow>,
    onItemClick: (FallbackPageRowItem) -> Unit
) {
    // The header and the first row share lazy item 0, so scrolling to item 0 brings both into
    // view.
    if (index == 0) {
        // Header icon drawable resource id
        activity.FallbackPageHeaderRow(
            icon = 2131231268,
            title = safePage.title.orEmpty(),
            description = safePage.description.orEmpty(),
            showAllClear = showAllClear,
            focusRequester = focusRequester,
            listState = listState,
            coroutineScope = coroutineScope
        )
    }
    // With 3 rows, index 2 gets 40 dp of bottom padding and indexes 0 and 1 get none.
    val rowModifier = Modifier.padding(
        bottom = if (index == rows.size - 1) {
            40
        } else {
            0
        }.dp
    )
    activity.PageRow(safeRow.items, safeRow.title, rowModifier, onItemClick)
}
