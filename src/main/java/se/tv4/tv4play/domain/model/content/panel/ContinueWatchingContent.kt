package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

data class ContinueWatchingContent(
    val items: List<ContinueWatchingItem>,
    override val pagination: Pagination,
) : Paginated {
    /** A started video: its image, how far it was watched (percent) and the time left as text. */
    data class ContinueWatchingItem(
        val id: String,
        val title: String?,
        val image: Image?,
        val asset: PlayableAsset,
        val progress: Int,
        val timeLeftText: String?,
    ) {
    }
}
