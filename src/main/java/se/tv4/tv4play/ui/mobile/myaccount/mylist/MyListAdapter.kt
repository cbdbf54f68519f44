/*
 * Feeds the My List screen's RecyclerView with an optional tab row followed by program cards and
 * then clip cards. submitContent flattens the two input lists into MyListItem entries. Each entry
 * carries an int view type, and getItemViewType, onCreateViewHolder, the diff callback and
 * MyListSpacingDecorator all switch on that value. Binding gives each card its tracking data, a
 * tap action and context-menu handlers, and sets a TabsClickListener on each of the tab row's two
 * buttons. The diff callback matches programs and clips by id, so ListAdapter updates rows in
 * place instead of replacing them.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import java.util.Calendar
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4playtab.databinding.CellMyListTabsBinding

/**
 * showTabs decides whether a tab row is put at position 0, and MyListSpacingDecorator's hasTabs
 * offset assumes the same choice.
 */
class MyListAdapter(
    internal val showTabs: Boolean,
    private val onItemClickListener: OnItemClickListener,
    private val onTabSelectedListener: OnTabSelectedListener,
) : ListAdapter<MyListAdapter.MyListItem, RecyclerView.ViewHolder>(diffCallback) {
    interface OnTabSelectedListener {
        fun onTabSelected(tab: MyListTab)
    }

    /**
     * Set in onAttachedToRecyclerView, so reading it before the adapter is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * The value is copied into the TabsItem only when submitContent runs, so changing it alone
     * does not redraw the tabs until content is submitted again.
     */
    var selectedTab = MyListTab.PROGRAM

    fun submitContent(
        programs: List<Pair<ProgramAsset, AssetMetaData>>,
        clips: List<Pair<Clip, AssetMetaData>>,
    ) {
        // The order is fixed: the tab row if shown, then every program, then every clip. For
        // example, 2 programs and 1 clip with tabs give positions 0 to 3, with the clip at 3.
        val items = buildList {
            if (showTabs) {
                add(MyListItem.TabsItem(selectedTab = selectedTab))
            }

            programs.forEach { add(MyListItem.ProgramItem(it.first, it.second)) }
            clips.forEach { add(MyListItem.ClipItem(it.first, it.second)) }
        }

        // ListAdapter diffs this list against the current one using diffCallback before it updates
        // the rows.
        submitList(items)
    }

    /**
     * The item's itemType doubles as the RecyclerView view type, so the constants 0, 1 and 2 must
     * stay distinct.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).itemType

    /**
     * Each view type gets its own card widget, and any other type throws, so a new MyListItem
     * subtype needs a branch here as well.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            tabsViewType -> TabsViewHolder(
                CellMyListTabsBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onTabSelectedListener,
            )

            ProgramViewHolder.viewType -> ProgramViewHolder(
                card = TV4BasicDescriptionCard(
                    context = parent.context,
                    attachToRoot = false,
                    cardSize = TV4BasicDescriptionCard.TV4BasicDescriptionCardSize.STRETCH,
                    imageRatio = TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio.HIGH,
                ),
                clickListeners = onItemClickListener,
            )

            ClipViewHolder.viewType -> ClipViewHolder(
                card = TV4FullDescriptionCard(
                    context = parent.context,
                    attachToParent = false,
                    cardSize = TV4FullDescriptionCard.TV4FullDescriptionCardSize.STRETCH,
                ),
                listeners = onItemClickListener,
            )

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        context = recyclerView.context
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        when (holder) {
            is TabsViewHolder -> {
                // This cast holds while view types map one-to-one to holders, because the holder
                // was created from this item's own itemType.
                item as MyListItem.TabsItem

                with(holder.binding) {
                    buttonProgram.isSelected = item.selectedTab == MyListTab.PROGRAM
                    holder.updateCheckIcon(buttonProgram)

                    val isClipSelected = item.selectedTab == MyListTab.CLIP
                    buttonClip.isSelected = isClipSelected
                    holder.updateCheckIcon(buttonClip)

                    // New listeners are created on every bind so that they refer to the currently
                    // bound holder and binding. The last argument is the only thing that differs
                    // between the two buttons.
                    buttonProgram.setOnClickListener(TabsClickListener(this@MyListAdapter, holder, this, 0))
                    buttonClip.setOnClickListener(TabsClickListener(this@MyListAdapter, holder, this, 1))
                }
            }
            is ProgramViewHolder -> {
                item as MyListItem.ProgramItem
                // Stored on the holder so that both the tap action and getImpressions read the
                // tracking data of the row that is currently bound.
                holder.assetTrackingData = item.assetTrackingData
                holder.card.onCardClicked = CardClickAction(holder = holder, item = item)

                // Only Movie and Series get their content bound and context-menu handlers set. Any
                // other ProgramAsset keeps only the tap action and tracking data set above.
                when (val programAsset = item.programAsset) {
                    is Movie -> {
                        holder.card.onCardLongClicked = ProgramContextMenuClickListener(holder, item, 0)
                        holder.card.onCardMoreButtonClicked = ProgramContextMenuClickListener(holder, item, 1)
                        // The supplier's result is cast to Calendar and its timeInMillis is passed
                        // as the current time, so a result that is not a Calendar would throw
                        // ClassCastException.
                        holder.card.bindMovie(
                            programAsset,
                            provideNowUtc = { (MyListTimestampSupplier(1).invoke() as Calendar).timeInMillis },
                        )
                    }

                    is Series -> {
                        holder.card.onCardLongClicked = ProgramContextMenuClickListener(holder, item, 2)
                        holder.card.onCardMoreButtonClicked = ProgramContextMenuClickListener(holder, item, 3)
                        holder.card.bindSeries(programAsset)
                    }
                }
            }

            is ClipViewHolder -> {
                item as MyListItem.ClipItem
                holder.assetTrackingData = item.assetTrackingData
                holder.card.onCardClicked = CardClickAction(holder = holder, item = item)
                holder.card.onCardLongClicked = ClipContextMenuClickListener(holder, item, 0)
                holder.card.onCardMoreButtonClicked = ClipContextMenuClickListener(holder, item, 1)
                // The trailing lambda hands bindClip a Calendar taken from
                // MyListTimestampSupplier(0), with the same cast as in the movie branch.
                holder.card.bindClip(item.clip, showMoreAction = false) {
                    MyListTimestampSupplier(0).invoke() as Calendar
                }
            }
        }
    }

    /**
     * Each subtype fixes its itemType in its constructor. Because they are data classes, equality
     * compares every field, and areContentsTheSame relies on that.
     */
    abstract class MyListItem(val itemType: Int) {
        data class TabsItem(val selectedTab: MyListTab) : MyListItem(tabsViewType)

        data class ProgramItem(val programAsset: ProgramAsset, val assetTrackingData: AssetMetaData) : MyListItem(ProgramViewHolder.viewType)

        data class ClipItem(val clip: Clip, val assetTrackingData: AssetMetaData) : MyListItem(ClipViewHolder.viewType)
    }

    inner class TabsViewHolder(val binding: CellMyListTabsBinding, val onTabSelectedListener: OnTabSelectedListener) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Shows the check icon only while the button is selected, and resource id 0 clears the
         * icon.
         */
        fun updateCheckIcon(button: MaterialButton) {
            with(button) {
                setIconResource(
                    when {
                        isSelected -> R.drawable.ic_menu_check

                        else -> 0
                    },
                )
            }
        }

        fun MaterialButton.toggle() {
            this.isSelected = !this.isSelected
            this@TabsViewHolder.updateCheckIcon(this)
        }
    }

    companion object {
        private val diffCallback: DiffUtil.ItemCallback<MyListItem> = object : DiffUtil.ItemCallback<MyListItem>() {
            // Data-class equality means an item whose asset or tracking data no longer compares
            // equal counts as changed and is rebound.
            override fun areContentsTheSame(oldItem: MyListItem, newItem: MyListItem): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: MyListItem, newItem: MyListItem): Boolean {
                // Items of different types are never the same item, which also keeps the casts
                // below from failing.
                if (oldItem.itemType != newItem.itemType) return false

                return when (oldItem.itemType) {
                    // submitContent adds at most one tab row, so it always counts as the same
                    // item. For example, going from PROGRAM to CLIP gives the same item with
                    // different contents, so the row is rebound in place.
                    tabsViewType -> true
                    ProgramViewHolder.viewType -> {
                        oldItem as MyListItem.ProgramItem
                        newItem as MyListItem.ProgramItem

                        // Identity is the asset id, so the same program with new metadata is
                        // updated rather than removed and inserted again.
                        oldItem.programAsset.id == newItem.programAsset.id
                    }

                    ClipViewHolder.viewType -> {
                        oldItem as MyListItem.ClipItem
                        newItem as MyListItem.ClipItem

                        oldItem.clip.id == newItem.clip.id
                    }

                    else -> throw IllegalStateException("Unknown item type: ${oldItem.itemType}")
                }
            }
        }

        /**
         * Sits alongside ProgramViewHolder.viewType (1) and ClipViewHolder.viewType (2), and
         * MyListSpacingDecorator switches on all three values.
         */
        const val tabsViewType = 0

        enum class MyListTab {
            PROGRAM,
            CLIP,
        }
    }

    class ProgramViewHolder(val card: TV4BasicDescriptionCard, val clickListeners: OnItemClickListener) :
        RecyclerView.ViewHolder(card.bindingRoot),
        ImpressionProvider {
        var assetTrackingData: AssetMetaData? = null

        /**
         * Returns null when no tracking data is bound, and otherwise a one-element list holding
         * that data's impression event.
         */
        override fun getImpressions() = assetTrackingData?.let { listOf(it.toImpressionEvent()) }

        companion object {
            const val viewType = 1
        }
    }

    class ClipViewHolder(val card: TV4FullDescriptionCard, val listeners: OnItemClickListener) :
        RecyclerView.ViewHolder(card.bindingRoot),
        ImpressionProvider {
        var assetTrackingData: AssetMetaData? = null

        override fun getImpressions() = assetTrackingData?.let { listOf(it.toImpressionEvent()) }

        companion object {
            const val viewType = 2
        }
    }

    interface OnItemClickListener {
        fun onProgramClicked(programAsset: ProgramAsset, event: ClickEvent.AssetClickEvent?)

        fun onClipClicked(clip: Clip, event: ClickEvent.AssetClickEvent?)

        fun onContextMenuRequested(config: ContextMenuConfig)
    }
}
