package se.tv4.tv4play.ui.tv.lists.episode

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.episode.model.TV4EpisodeListItem

/*
 * TV4EpisodeListView
 *
 * A RecyclerView for episode lists in the TV UI.
 */
class TV4EpisodeListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    @AttrRes defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    /**
     * The same instance is assigned as the adapter in init, so callers can submit lists through
     * this property.
     */
    val episodeAdapter = TV4EpisodeAdapter(TV4EpisodeAdapter.diffCallback)
    /**
     * Read on each scroll step, so it can be set after construction; while null, the computed
     * impressions are dropped.
     */
    var impressionCallback: ((List<ImpressionEvent>) -> Unit)? = null

    /**
     * Return the view that should get focus next, if it is laid out.
     */
    fun getNextViewFocus(): View? {
        // Null when no layout manager is attached.
        return layoutManager?.findViewByPosition(episodeAdapter.firstEpisodeIndex)
    }

    /**
     * Set a function to listen for items in the list being clicked.
     */
    fun setOnItemClicked(onItemClicked: ((TV4EpisodeListItem) -> Unit)?) {
        episodeAdapter.onItemClick = onItemClicked
    }

    /**
     * Set a function to listen for when the load more position gets focus.
     */
    fun setOnLoadMorePositionFocused(function: (() -> Unit)?) {
        // The listener is kept in the adapter's onRetryClick property.
        episodeAdapter.onRetryClick = function
    }

    init {
        adapter = episodeAdapter

        // Report the visible impressions whenever the list scrolls.
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Recomputed on every scroll step, so the same visible items are reported again on
                // each step.
                val events = getVisibleImpressions()
                impressionCallback?.invoke(events)
            }
        })

        // The episode item ids passed as allowed D-pad move targets.
        allowedDpadMoveViewIds = listOf(
                R.id.tv4_episode_list_item_container,
                R.id.tv4_episode_list_item_image_container
            )
    }
}
