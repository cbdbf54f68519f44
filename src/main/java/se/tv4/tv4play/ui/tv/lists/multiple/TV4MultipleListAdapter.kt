/*
 * Turns a list of TV4MultipleListItem rows into one vertical RecyclerView in which each row is a
 * nested list or grid of content, a tabs row or a load-more row. getItemViewType maps each item
 * subtype to a number, onCreateViewHolder inflates the cell binding for that number, and
 * onBindViewHolder casts the item back and sets up the nested view's header, panel metadata, focus
 * handler and children. Every holder except the tabs and load-more holders registers scroll and
 * hierarchy listeners on its nested list when it is created, and those listeners push visible
 * impressions into impressionCallback. The shared updateCoordinator is told that an update starts
 * before each nested content submission, and listener setup is queued through the same
 * coordinator.
 */
package se.tv4.tv4play.ui.tv.lists.multiple

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import listcallbacks.GridListCallbackRunnable
import fi.welnevik.R
import focus.ItemFocusHandler
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4playtab.databinding.CellTv4MultipleListAssetBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListClipBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListClipGridBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListPageBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListPageGridBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListProgramBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListProgramGridBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListSportEventBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListSportEventGridBinding
import se.tv4.tv4playtab.databinding.CellTv4MultipleListTabsBinding

/**
 * perpendicularOffset only reaches the header of the row at adapter position 0. A
 * firstItemBeginDistance of -1 or less leaves the nested views' start spacing as inflated.
 * holderCallback is handed to holders only when they are created.
 */
class TV4MultipleListAdapter(
    val perpendicularOffset: Int,
    val firstItemBeginDistance: Int,
    holderCallback: (TV4MultipleListItem, Int, Int) -> Unit,
    val impressionCallback: (List<ImpressionEvent>) -> Unit,
    val updateCoordinator: MultiListUpdateCoordinator
) :
    ListAdapter<TV4MultipleListItem, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * Holds the diff callback passed to the ListAdapter constructor, plus extension helpers that
     * the inner holders call with the adapter as receiver.
     */
    companion object {
        val diffCallback =
            object : DiffUtil.ItemCallback<TV4MultipleListItem>() {
                // Rows match by id, so two rows of different subtypes that share an id count as
                // the same row and go on to areContentsTheSame. Because a pair of load-more rows
                // never matches, each submission removes the old load-more row and inserts a new
                // one.
                override fun areItemsTheSame(
                    oldItem: TV4MultipleListItem,
                    newItem: TV4MultipleListItem
                ) =
                    if (oldItem is TV4MultipleListItem.TV4MultipleListLoadMoreItem && newItem is TV4MultipleListItem.TV4MultipleListLoadMoreItem) {
                        // Load-more items are never treated as the same item
                        false
                    } else {
                        oldItem.id == newItem.id
                    }

                // Compares with equals; a matched pair that differs is rebound through
                // onBindViewHolder, and that bind resubmits the nested list.
                override fun areContentsTheSame(
                    oldItem: TV4MultipleListItem,
                    newItem: TV4MultipleListItem
                ) = newItem == oldItem

            }

        /**
         * Counts the items before [position] in the adapter's current list, skipping items of type
         * [TV4MultipleListItem.TV4MultipleListItemType.TABS], so that only content panels are counted
         * when computing a panel position. A negative position is returned as it is.
         */
        fun TV4MultipleListAdapter.countNonTabItemsBefore(position: Int): Int {
            // Guards take, which throws IllegalArgumentException on a negative count, so an input
            // such as -1 comes back unchanged.
            if (position < 0) return position
            // take stops at the list size, so a position past the end counts every non-tab row.
            // Example: for the list [TABS, clips, programs] and position 2, take(2) gives [TABS,
            // clips], so the result is 1.
            return currentList
                .take(position)
                .count { it.type != TV4MultipleListItem.TV4MultipleListItemType.TABS }
        }

        /**
         * Starts impression tracking on [view] once the update coordinator has no pending updates.
         */
        fun TV4MultipleListAdapter.initImpressions(view: TV4BasicListView) {
            // Because the work goes through submit and does not run at once, a holder created
            // while nested submissions are in flight starts reporting impressions only when the
            // coordinator runs this block.
            updateCoordinator.submit {
                // addOnScrollListener adds to the view's existing scroll listeners. Each holder's
                // init queues exactly one such registration for its nested list.
                view.addOnScrollListener(ImpressionScrollListener(this))
                // A ViewGroup keeps a single hierarchy change listener, so this replaces any
                // listener set on the same view before.
                view.setOnHierarchyChangeListener(ImpressionHierarchyListener(view, this))
            }
        }
    }

    /**
     * Callback handed to every list view holder.
     */
    var holderCallback: (TV4MultipleListItem, Int, Int) -> Unit = holderCallback

    /**
     * Panel name used for the panel metadata of the child lists.
     */
    var panelName: String? = null

    /**
     * These numbers must equal the branches in onCreateViewHolder. The when has no else branch, so
     * the compiler requires every item subtype to be listed here, and a new subtype fails to build
     * until it gets a number.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is TV4MultipleListItem.TV4MultipleListClipsListItem -> 2
            is TV4MultipleListItem.TV4MultipleListClipsGridItem -> 3
            is TV4MultipleListItem.TV4MultipleListProgramsListItem -> 4
            is TV4MultipleListItem.TV4MultipleListProgramsGridItem -> 5
            is TV4MultipleListItem.TV4MultipleListSportEventsListItem -> 6
            is TV4MultipleListItem.TV4MultipleListSportEventsGridItem -> 7
            is TV4MultipleListItem.TV4MultipleListPagesListItem -> 8
            is TV4MultipleListItem.TV4MultipleListPagesGridItem -> 9
            is TV4MultipleListItem.TV4AssetGridItem -> 10
            is TV4MultipleListItem.TV4MultipleListTabsListItem -> 1
            is TV4MultipleListItem.TV4MultipleListLoadMoreItem -> 11
        }
    }

    /**
     * Holders are recycled across positions, so each branch sets every field it uses. If a branch
     * skipped one, the row would keep that value from whatever row the holder showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MultipleClipViewHolder -> {
                // The cast relies on onCreateViewHolder having built the holder that matches
                // getItemViewType for this position; a mismatch throws ClassCastException.
                val item = getItem(position) as TV4MultipleListItem.TV4MultipleListClipsListItem
                val binding = holder.binding.clipSectionItemList

                // listParentPosition is the raw adapter position, which includes tab rows, while
                // the panelPosition computed below leaves tab rows out.
                binding.listParentPosition = position
                // Only the row at adapter position 0 gets perpendicularOffset. Every other row is
                // set back to 0, so a recycled first-row holder loses the offset.
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                binding.setHeader(item.title, item.subTitle)
                binding.setCardSizeOverride(item.cardSizeOverride)
                // When panelName is null the whole metadata becomes null, which clears panel
                // tracking for this row rather than keeping it from an earlier bind.
                binding.panelMetaData = panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        item.id,
                        item.title,
                        panelPosition,
                    )
                }
                // A new focus handler is built on every bind so that it carries this bind's
                // holder, item and position.
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 3)
                // Marks an update as started on the shared coordinator just before the nested
                // content is handed over. The tabs and load-more rows never start one.
                updateCoordinator.startUpdate()
                // Unlike the other content rows, the clips list passes its whole item and a
                // refresh action to bindClipsItem and does not call submitList here.
                binding.bindClipsItem(item, AdapterRefreshAction(this, 2))
            }

            is MultipleClipGridViewHolder -> {
                val item = getItem(position) as TV4MultipleListItem.TV4MultipleListClipsGridItem
                val binding = holder.binding.clipSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                // The clips grid header shows only the title; its subtitle slot is passed as null.
                binding.setHeader(item.title, null)
                binding.setPanelTracking(panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        item.id,
                        item.title,
                        panelPosition,
                    )
                })
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 2)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                // ListAdapter.submitList diffs item.items against the grid's previous children off
                // the main thread and runs the given Runnable once the new list is committed.
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(1, AdapterRefreshAction(this, 1)))
            }

            is MultipleProgramViewHolder -> {
                val item = getItem(position) as TV4MultipleListItem.TV4MultipleListProgramsListItem
                val binding = holder.binding.programSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                // The programs list shows no header, and its panel metadata carries only panelName
                // and position, with id and title left null.
                binding.setHeader(null, null)
                binding.setPanelTracking(panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        null,
                        null,
                        panelPosition,
                    )
                })
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 7)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                // The nested adapter lives as long as the holder, so this submission is diffed
                // against whatever children a previously bound row left in it.
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(5, AdapterRefreshAction(this, 6)))
            }

            is MultipleProgramGridViewHolder -> {
                val item = getItem(position) as TV4MultipleListItem.TV4MultipleListProgramsGridItem
                val binding = holder.binding.programSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                // Unlike the programs list, the programs grid shows a title header and sends the
                // item's id and title in its metadata.
                binding.setHeader(item.title, null)
                binding.panelMetaData = panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        item.id,
                        item.title,
                        panelPosition,
                    )
                }
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 6)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(4, AdapterRefreshAction(this, 5)))
            }

            is MultipleSportEventViewHolder -> {
                val item =
                    getItem(position) as TV4MultipleListItem.TV4MultipleListSportEventsListItem
                val binding = holder.binding.sportEventsSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                binding.setHeader(null, null)
                // cardSizeOverride is forced back to null here, whereas the clips list takes it
                // from its item.
                binding.cardSizeOverride = null
                // Like the other list rows without a header, the sport events list sends null id
                // and title with only panelName and position.
                binding.panelTracking = panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        null,
                        null,
                        panelPosition,
                    )
                }
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 9)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(7, AdapterRefreshAction(this, 8)))
            }

            is MultipleSportEventGridViewHolder -> {
                val item =
                    getItem(position) as TV4MultipleListItem.TV4MultipleListSportEventsGridItem
                // This binding exposes the nested view as sportEventsSectionItemGrid, the same
                // view the holder's init configures and tracks.
                val binding = holder.binding.sportEventsSectionItemGrid

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                binding.setHeader(item.title, null)
                binding.panelMetaData = panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        item.id,
                        item.title,
                        panelPosition,
                    )
                }
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 8)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(6, AdapterRefreshAction(this, 7)))
            }

            is MultiplePageViewHolder -> {
                val item = getItem(position) as TV4MultipleListItem.TV4MultipleListPagesListItem
                val binding = holder.binding.pageSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                // The pages list shows no header, so any header from an earlier bind of this
                // holder is cleared here.
                binding.setHeader(null, null)
                binding.setPanelTracking(panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        null,
                        null,
                        panelPosition,
                    )
                })
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 5)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(3, AdapterRefreshAction(this, 4)))
            }

            is MultiplePageGridViewHolder -> {
                val item = getItem(position) as TV4MultipleListItem.TV4MultipleListPagesGridItem
                val binding = holder.binding.pageSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                // The pages grid header takes the item's title, and the panel metadata carries the
                // same id and title.
                binding.setHeader(item.title, null)
                binding.setPanelMetaData(panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        item.id,
                        item.title,
                        panelPosition,
                    )
                })
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 4)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(2, AdapterRefreshAction(this, 3)))
            }

            is MultipleTabsViewHolder -> {
                val item = getItem(position) as TV4MultipleListItem.TV4MultipleListTabsListItem
                val binding = holder.binding.tabSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                // Tabs rows set a tabs mode in place of a header and carry no panel metadata;
                // countNonTabItemsBefore skips them, so content panels are numbered without them.
                binding.setTabsMode(item.tabsMode)
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 10)
                binding.currentItem = item
                // This submission has no commit callback and starts no update on the coordinator.
                binding.itemAdapter.submitList(item.items)
            }

            is MultipleAssetGridViewHolder -> {
                val item = getItem(position) as TV4MultipleListItem.TV4AssetGridItem
                val binding = holder.binding.assetSectionItemList

                binding.listParentPosition = position
                binding.headerPerpendicularBeginDistance = if (holder.bindingAdapterPosition == 0) perpendicularOffset else 0
                // As in the clips list, the asset grid header shows both the title and the
                // subtitle.
                binding.setHeader(item.title, item.subTitle)
                binding.setPanelMetaData(panelName?.let { pn ->
                    val panelPosition = countNonTabItemsBefore(position)
                    PanelMetaData(
                        pn,
                        item.id,
                        item.title,
                        panelPosition,
                    )
                })
                binding.onItemFocus = ItemFocusHandler(holder, item, position, 1)
                updateCoordinator.startUpdate()
                binding.currentItem = item
                // As in every other content row, the commit callback wraps an AdapterRefreshAction
                // that refers to this adapter.
                binding.itemAdapter.submitList(item.items, GridListCallbackRunnable(0, AdapterRefreshAction(this, 0)))
            }


            is MultipleLoadMoreViewHolder -> {
                // Nothing to bind
            }

            else -> {
                // Throws IllegalStateException. Only a holder class that has no branch above can
                // reach it, since the load-more holder has its own empty branch.
                error("Unsupported view holder $holder")
            }
        }
    }

    /**
     * parent is the outer RecyclerView. Each binding is inflated with attachToRoot false because
     * RecyclerView attaches the holder's view itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each number must equal the one getItemViewType returns for the matching subtype;
        // otherwise the cast in onBindViewHolder fails.
        return when (viewType) {
            1 -> {
                val binding = CellTv4MultipleListTabsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleTabsViewHolder(binding, holderCallback)
            }
            2 -> {
                val binding = CellTv4MultipleListClipBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleClipViewHolder(binding, holderCallback)
            }
            3 -> {
                val binding = CellTv4MultipleListClipGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleClipGridViewHolder(binding, holderCallback)
            }
            4 -> {
                val binding = CellTv4MultipleListProgramBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleProgramViewHolder(binding, holderCallback)
            }
            5 -> {
                val binding = CellTv4MultipleListProgramGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleProgramGridViewHolder(binding, holderCallback)
            }
            6 -> {
                val binding = CellTv4MultipleListSportEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleSportEventViewHolder(binding, holderCallback)
            }
            7 -> {
                val binding = CellTv4MultipleListSportEventGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleSportEventGridViewHolder(binding, holderCallback)
            }
            8 -> {
                val binding = CellTv4MultipleListPageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultiplePageViewHolder(binding, holderCallback)
            }
            9 -> {
                val binding = CellTv4MultipleListPageGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultiplePageGridViewHolder(binding, holderCallback)
            }
            10 -> {
                val binding = CellTv4MultipleListAssetBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MultipleAssetGridViewHolder(binding, holderCallback)
            }
            11 -> {
                val binding = CellTv4MultipleListLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // The load-more holder keeps only the root view and gets no callback, since
                // nothing is bound on it.
                MultipleLoadMoreViewHolder(binding.root)
            }
            else -> {
                // An unknown view type throws IllegalStateException; no placeholder holder is
                // returned.
                error("Unsupported view type $viewType")
            }
        }
    }

    /**
     * As an inner class, each holder reads the adapter's firstItemBeginDistance and can call the
     * companion extensions with the adapter as receiver.
     */
    inner class MultipleTabsViewHolder(
        val binding: CellTv4MultipleListTabsBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Only when a distance is given does the tabs list drop its item animator and use the
            // same value for its first item and its header.
            if (firstItemBeginDistance > -1) {
                val listView = binding.tabSectionItemList
                listView.itemAnimator = null
                listView.firstItemBeginDistance = firstItemBeginDistance
                listView.headerBeginDistance = firstItemBeginDistance
            }
        }
    }

    inner class MultipleClipViewHolder(
        val binding: CellTv4MultipleListClipBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        /**
         * List holders pass the distance straight to the nested view for both the first item and
         * the header, so the header and the first card start at the same offset.
         */
        init {
            val listView = binding.clipSectionItemList
            if (firstItemBeginDistance > -1) {
                listView.firstItemBeginDistance = firstItemBeginDistance
                listView.headerBeginDistance = firstItemBeginDistance
            }
            // This runs once, when the holder is created, and not on each bind, so a recycled
            // holder keeps the listeners queued for its nested list.
            initImpressions(listView)
        }

        /**
         * Reports what the nested list shows at the moment of the call, which can differ from the
         * children last submitted.
         */
        override fun getImpressions() =
            binding.clipSectionItemList.getVisibleImpressions()
    }

    /**
     * Grid holders shift the whole nested view with a start margin and do not set a first-item
     * distance the way list holders do.
     */
    inner class MultipleClipGridViewHolder(
        val binding: CellTv4MultipleListClipGridBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.clipSectionItemList
            if (firstItemBeginDistance > -1) {
                // Example: a firstItemBeginDistance of 48 and a dimension of 20 px give a
                // marginStart of 28 and a header distance of 20, which add up to 48 again. A
                // distance smaller than the dimension makes the margin negative.
                val dimensionPixelSize = listView.context.resources.getDimensionPixelSize(R.dimen.spacing_16)
                (listView.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                    firstItemBeginDistance - dimensionPixelSize
                listView.headerBeginDistance = dimensionPixelSize
            }
            // The cast above throws ClassCastException if the grid's layout params are not
            // MarginLayoutParams, and then listeners are never queued for this holder.
            initImpressions(listView)
        }

        /**
         * Reads the same nested view that init registered the impression listeners on.
         */
        override fun getImpressions() =
            binding.clipSectionItemList.getVisibleImpressions()
    }

    /**
     * Holder for a grid of programs.
     */
    inner class MultipleProgramGridViewHolder(
        val binding: CellTv4MultipleListProgramGridBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.programSectionItemList
            // Uses the same margin-and-header split as the clips grid: the margin is the distance
            // minus the dimension, and the header gets the dimension.
            if (firstItemBeginDistance > -1) {
                val dimensionPixelSize = listView.context.resources.getDimensionPixelSize(R.dimen.spacing_16)
                (listView.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                    firstItemBeginDistance - dimensionPixelSize
                listView.headerBeginDistance = dimensionPixelSize
            }
            // The impression listeners pass this adapter, so impressions from the programs grid go
            // to the same impressionCallback as every other row.
            initImpressions(listView)
        }

        /**
         * Returns the programs grid's visible impressions at call time.
         */
        override fun getImpressions() =
            binding.programSectionItemList.getVisibleImpressions()
    }

    /**
     * Holder for a list of programs.
     */
    inner class MultipleProgramViewHolder(
        val binding: CellTv4MultipleListProgramBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.programSectionItemList
            // The programs list uses one value for both the first item and the header, like the
            // clips list.
            if (firstItemBeginDistance > -1) {
                listView.firstItemBeginDistance = firstItemBeginDistance
                listView.headerBeginDistance = firstItemBeginDistance
            }
            // Queued through the coordinator, so it waits like every other holder's listener
            // setup.
            initImpressions(listView)
        }

        /**
         * Returns what is currently visible in the programs list.
         */
        override fun getImpressions() =
            binding.programSectionItemList.getVisibleImpressions()
    }

    /**
     * Holder for a grid of sport events.
     */
    inner class MultipleSportEventGridViewHolder(
        val binding: CellTv4MultipleListSportEventGridBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.sportEventsSectionItemGrid
            // The sport events grid uses the margin-and-header split, with the margin being the
            // distance minus the dimension.
            if (firstItemBeginDistance > -1) {
                val dimensionPixelSize = listView.context.resources.getDimensionPixelSize(R.dimen.spacing_16)
                (listView.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                    firstItemBeginDistance - dimensionPixelSize
                listView.headerBeginDistance = dimensionPixelSize
            }
            // Registers on sportEventsSectionItemGrid, the same view that getImpressions reads
            // below.
            initImpressions(listView)
        }

        /**
         * Returns the visible impressions of the sport events grid.
         */
        override fun getImpressions() =
            binding.sportEventsSectionItemGrid.getVisibleImpressions()
    }

    /**
     * Holder for a list of sport events.
     */
    inner class MultipleSportEventViewHolder(
        val binding: CellTv4MultipleListSportEventBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.sportEventsSectionItemList
            // Skipped when the distance is -1 or less, which leaves the inflated spacing in place.
            if (firstItemBeginDistance > -1) {
                listView.firstItemBeginDistance = firstItemBeginDistance
                listView.headerBeginDistance = firstItemBeginDistance
            }
            // One registration per holder, queued when the holder is created.
            initImpressions(listView)
        }

        /**
         * Returns what is currently visible in the sport events list.
         */
        override fun getImpressions() =
            binding.sportEventsSectionItemList.getVisibleImpressions()
    }

    /**
     * Holder for a grid of pages.
     */
    inner class MultiplePageGridViewHolder(
        val binding: CellTv4MultipleListPageGridBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.pageSectionItemList
            // The pages grid applies the same margin-and-header split as the other grids.
            if (firstItemBeginDistance > -1) {
                val dimensionPixelSize = listView.context.resources.getDimensionPixelSize(R.dimen.spacing_16)
                (listView.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                    firstItemBeginDistance - dimensionPixelSize
                listView.headerBeginDistance = dimensionPixelSize
            }
            // The listeners forward to impressionCallback with this adapter as the owner.
            initImpressions(listView)
        }

        /**
         * Returns the visible impressions of the pages grid.
         */
        override fun getImpressions() =
            binding.pageSectionItemList.getVisibleImpressions()
    }
    
    /**
     * Holder for a list of pages.
     */
    inner class MultiplePageViewHolder(
        val binding: CellTv4MultipleListPageBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.pageSectionItemList
            // The pages list sets the first-item and header distances to the same value.
            if (firstItemBeginDistance > -1) {
                listView.firstItemBeginDistance = firstItemBeginDistance
                listView.headerBeginDistance = firstItemBeginDistance
            }
            // Queued at creation like every other content holder.
            initImpressions(listView)
        }

        /**
         * Returns what is currently visible in the pages list.
         */
        override fun getImpressions() =
            binding.pageSectionItemList.getVisibleImpressions()
    }

    /**
     * Holder for a grid of assets.
     */
    inner class MultipleAssetGridViewHolder(
        val binding: CellTv4MultipleListAssetBinding,
        val callback: (TV4MultipleListItem, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        init {
            val listView = binding.assetSectionItemList
            // The asset grid uses the margin-and-header split, so its header ends up at
            // firstItemBeginDistance from the start.
            if (firstItemBeginDistance > -1) {
                val dimensionPixelSize = listView.context.resources.getDimensionPixelSize(R.dimen.spacing_16)
                (listView.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                    firstItemBeginDistance - dimensionPixelSize
                listView.headerBeginDistance = dimensionPixelSize
            }
            // This is the last content holder to queue impression listeners through the
            // coordinator.
            initImpressions(listView)
        }

        /**
         * Returns the asset grid's visible impressions at the moment of the call.
         */
        override fun getImpressions() =
            binding.assetSectionItemList.getVisibleImpressions()
    }

    /**
     * A nested, not inner, class: it holds no reference to the adapter and does not implement
     * ImpressionProvider.
     */
    class MultipleLoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
