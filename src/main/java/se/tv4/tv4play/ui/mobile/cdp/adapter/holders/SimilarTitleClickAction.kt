/*
 * Opens the news page for news items, and otherwise opens the recommended asset through onOpenCdp,
 * with a click event only when the holder has asset metadata.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

class SimilarTitleClickAction(
    private val isNewsItem: Boolean,
    private val holder: SimilarTitleViewHolder,
    private val titleItem: CdpPageItem.SimilarTitlesItem,
) : () -> Unit {

    override fun invoke() {
        if (isNewsItem) {
            holder.onOpenPage("news", PageType.REGULAR_PAGE, null)
        } else {
            holder.onOpenCdp(titleItem.recommendedAsset, holder.assetMetaData?.toClickEvent())
        }
    }
}
