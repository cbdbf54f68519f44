package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

data class ContinueWatchingContent(
    val items: List<ContinueWatchingItem>,
    override val pagination: Pagination,
) : Paginated {
    /** The paging state under the name the continue-watching panel reads. */
    val paging: Pagination get() = pagination

    /** A started video: its image, how far it was watched (percent) and the time left as text. */
    data class ContinueWatchingItem(
        val id: String,
        val title: String?,
        val image: Image?,
        val asset: PlayableAsset,
        val progress: Int,
        val timeLeftText: String?,
    ) {
        val playableAsset: PlayableAsset get() = asset

        /** The time-left text, shown under the title on the card. */
        val subtitle: String? get() = timeLeftText

        /** The continue-watching entry id, which removing the entry from the list takes. */
        val assetId: String get() = id

        /** The label text above the card. */
        val label: String? get() = title
    }
}
