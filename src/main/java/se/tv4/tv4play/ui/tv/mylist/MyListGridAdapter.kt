/*
 * Shows a TV "my list" grid as one RecyclerView list that mixes a title row, an optional tab row,
 * and either program cards or clip cards. Callers pass a whole tab's content to submitPrograms or
 * submitClips, which rebuild the list and hand it to ListAdapter. The diff callback at the bottom
 * then decides which rows move, change or stay. getItemViewType reads the view type stored on each
 * item, onCreateViewHolder turns it into one of four holders, and onBindViewHolder fills that
 * holder and wires card clicks to the constructor's listeners. Program and clip holders keep the
 * bound item's analytics metadata so they can report impressions later.
 */
package se.tv4.tv4play.ui.tv.mylist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.tv.mylist.MyListGridAdapter.Companion.MyListTab
import se.tv4.tv4playtab.databinding.CellTvMyListTabsBinding
import se.tv4.tv4playtab.databinding.CellTvMyListTitleBinding

class MyListGridAdapter(
    val onItemClickListener: OnItemClickListener,
    val onItemLongPressListener: OnItemLongPressListener,
    val onTabSelectedListener: OnTabSelectedListener,
    val userStore: UserStore,
) : ListAdapter<MyListGridAdapter.MyListItem, RecyclerView.ViewHolder>(myListDiffCallback) {

    /**
     * Starts on PROGRAM. The tab row's highlight is read from the TabsItem in the submitted list,
     * not from this field.
     */
    var selectedTab: MyListTab = MyListTab.PROGRAM

    /**
     * Builds the full list for the program tab. The title always comes first, then the tab row
     * only when the active profile is not a child profile, then one card item per pair in the
     * given order. For a child profile with three programs the list has four rows (title plus
     * three cards); for other profiles it has five. An empty input leaves just the header rows.
     */
    fun submitPrograms(programs: List<Pair<ProgramAsset, AssetMetaData>>) {
        submitList(buildList {
            add(MyListItem.TitleItem())
            if (!userStore.getUser().isActiveProfileChild) {
                add(MyListItem.TabsItem(MyListTab.PROGRAM))
            }

            if (programs.isNotEmpty()) {
                addAll(programs.map { MyListItem.ProgramItem(it.first, it.second) })
            }
        })
    }

    /**
     * Same layout as submitPrograms, but with clip cards and the tab row marked CLIP. Because the
     * whole list is replaced, switching tabs swaps every card row at once.
     */
    fun submitClips(programs: List<Pair<Clip, AssetMetaData>>) {
        submitList(buildList {
            add(MyListItem.TitleItem())
            if (!userStore.getUser().isActiveProfileChild) {
                add(MyListItem.TabsItem(MyListTab.CLIP))
            }

            if (programs.isNotEmpty()) {
                addAll(programs.map { MyListItem.ClipItem(it.first, it.second) })
            }
        })
    }

    /**
     * The type comes from the value each MyListItem subclass passes to its base constructor, so
     * onCreateViewHolder must handle all four TYPE_ constants.
     */
    override fun getItemViewType(position: Int): Int {
        val myListItem = getItem(position) as MyListItem
        return myListItem.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MyListProgram -> {
                val programItem = getItem(position) as MyListItem.ProgramItem
                // Stored on the holder so that getImpressions and the click handler read the
                // metadata of the item currently bound to this recycled view.
                holder.assetMetaData = programItem.assetAnalyticsMetaData
                // The click lambdas are reassigned on every bind, replacing those of the item this
                // holder showed before.
                holder.card.onCardClicked = {
                    holder.onItemClickListener.onProgramClicked(programItem.program, holder.assetMetaData?.toClickEvent() as ClickEvent.AssetClickEvent?)
                }
                holder.card.onCardLongClicked = {
                    holder.onItemLongPressListener.onProgramLongPressed(holder.card.bindingRoot, programItem.program)
                }
                val timestampSupplier = TvMyListTimestampSupplier(0)
                // Only Series and Movie are bound onto the card; other ProgramAsset kinds fall to
                // the else branch, which binds nothing.
                programItem.program.let { program ->
                    when (program) {
                        is Series -> bindSeries(
                            cardView = holder.card,
                            series = program,
                            showTv4PlusLogo = false,
                            isEncrypted = false,
                        )
                        is Movie -> bindMovie(
                            cardView = holder.card,
                            movie = program,
                            showTv4PlusLogo = false,
                            isEncrypted = false,
                            timeStampSupplier = timestampSupplier,
                        )
                        else -> null
                    }
                }
            }
            is MyListClip -> {
                val clipItem = getItem(position) as MyListItem.ClipItem
                holder.assetMetaData = clipItem.assetAnalyticsMetaData
                holder.card.onCardClicked = {
                    holder.onItemClickListener.onClipClicked(clipItem.clip, holder.assetMetaData?.toClickEvent() as ClickEvent.AssetClickEvent?)
                }
                holder.card.onCardLongClicked = {
                    holder.onItemLongPressListener.onClipLongPressed(holder.card.bindingRoot, clipItem.clip)
                }

                val timestampSupplier = TvMyListTimestampSupplier(0)
                clipItem.clip.let {
                    bindClip(
                        cardView = holder.card,
                        clip = it,
                        showTv4PlusLogo = false,
                        isEncrypted = false,
                        timeStampSupplier = timestampSupplier
                    )
                }
            }
            is MyListTitle -> {
                // label is a string resource id, so setText(Int) resolves it to text.
                holder.binding.title.setText((getItem(position) as MyListItem.TitleItem).label)
            }
            is MyListTabs -> {
                val tabsItem = getItem(position) as MyListItem.TabsItem

                holder.binding.apply {
                    // Exactly one label is marked selected, following the tab stored in the
                    // submitted TabsItem.
                    labelProgram.isSelected = tabsItem.selectedTab == MyListTab.PROGRAM
                    labelClip.isSelected = tabsItem.selectedTab == MyListTab.CLIP

                    // A tab click selects the adapter's tab and reports it. The labels change only
                    // when a new list is submitted with that tab.
                    lineProgram.setOnClickListener(TabClickListener(this, this@MyListGridAdapter, holder, 0))
                    lineClip.setOnClickListener(TabClickListener(this, this@MyListGridAdapter, holder, 1))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val li = LayoutInflater.from(parent.context)

        return when (viewType) {
            MyListItem.TYPE_PROGRAM -> {
                // The cards' layouts are the holders' views, so they are not added to the cards.
                val card = TV4BasicDescriptionCard(context = parent.context, attachToRoot = false)
                MyListProgram(
                    card,
                    onItemClickListener,
                    onItemLongPressListener,
                )
            }
            MyListItem.TYPE_CLIP -> {
                val card = TV4FullDescriptionCard(
                    context = parent.context,
                    attachToParent = false,
                    cardSize = TV4FullDescriptionCard.TV4FullDescriptionCardSize.STRETCH,
                )
                MyListClip(
                    card,
                    onItemClickListener,
                    onItemLongPressListener,
                )
            }
            // Title and tab rows are inflated with attachToRoot false, since RecyclerView attaches
            // holder views itself.
            MyListItem.TYPE_TITLE -> MyListTitle(CellTvMyListTitleBinding.inflate(li, parent, false))
            MyListItem.TYPE_TABS -> MyListTabs(CellTvMyListTabsBinding.inflate(li, parent, false), onTabSelectedListener)
            else -> {
                // Reached only if getItemViewType returns a value other than the four TYPE_
                // constants.
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    class MyListTitle(val binding: CellTvMyListTitleBinding) : RecyclerView.ViewHolder(binding.root)
    /**
     * Declared inner so it keeps a reference to the adapter, and it also carries the tab listener
     * for the tab row.
     */
    inner class MyListTabs(val binding: CellTvMyListTabsBinding, val onTabSelectedListener: OnTabSelectedListener) : RecyclerView.ViewHolder(binding.root)

    class MyListProgram(val card: TV4BasicDescriptionCard, val onItemClickListener: OnItemClickListener, val onItemLongPressListener: OnItemLongPressListener) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
        var assetMetaData: AssetMetaData? = null

        /**
         * Returns null before the first bind, when no metadata has been stored yet. Otherwise it
         * returns a single impression for the card.
         */
        override fun getImpressions(): List<ImpressionEvent>? {
            val metaData = assetMetaData ?: return null

            return listOf(
                metaData.toImpressionEvent(),
            )
        }
    }

    class MyListClip(val card: TV4FullDescriptionCard, val onItemClickListener: OnItemClickListener, val onItemLongPressListener: OnItemLongPressListener) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
        var assetMetaData: AssetMetaData? = null

        /**
         * Same rule as the program holder: null until a clip item has been bound, then one
         * impression built from that clip's metadata.
         */
        override fun getImpressions(): List<ImpressionEvent>? {
            val metaData = assetMetaData ?: return null

            return listOf(
                metaData.toImpressionEvent(),
            )
        }
    }

    /**
     * Each row kind fixes its view type here, and the data classes give value equality, which the
     * diff callback relies on.
     */
    abstract class MyListItem(val viewType: Int) {
        /**
         * Defaults to the page heading resource, so every TitleItem built by the submit methods is
         * equal to the others.
         */
        data class TitleItem(val label: Int = R.string.my_list__page_heading) : MyListItem(TYPE_TITLE)

        data class TabsItem(val selectedTab: MyListTab) : MyListItem(TYPE_TABS)

        data class ProgramItem(val program: ProgramAsset, val assetAnalyticsMetaData: AssetMetaData) : MyListItem(TYPE_PROGRAM)

        data class ClipItem(val clip: Clip, val assetAnalyticsMetaData: AssetMetaData) : MyListItem(TYPE_CLIP)

        companion object {
            const val TYPE_TITLE = 0
            const val TYPE_TABS = 1
            const val TYPE_PROGRAM = 2
            const val TYPE_CLIP = 3
        }
    }

    interface OnItemClickListener {
        fun onProgramClicked(program: ProgramAsset, event: ClickEvent.AssetClickEvent?)
        fun onClipClicked(clip: Clip, event: ClickEvent.AssetClickEvent?)
    }

    interface OnItemLongPressListener {
        fun onProgramLongPressed(view: View, program: ProgramAsset)
        fun onClipLongPressed(view: View, clip: Clip)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: MyListTab)
    }

    companion object {
        enum class MyListTab {
            PROGRAM, CLIP
        }

        /**
         * ListAdapter uses this to compare the old list with each newly submitted one; the
         * comparison runs on a background thread.
         */
        val myListDiffCallback = object : DiffUtil.ItemCallback<MyListItem>() {
            override fun areContentsTheSame(
                oldItem: MyListItem,
                newItem: MyListItem,
            ): Boolean {
                // Uses data class equality over all constructor fields. When this is false for a
                // matching row, the row is rebound in place instead of being replaced.
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: MyListItem,
                newItem: MyListItem,
            ): Boolean {
                // Rows of different types never match, so switching tabs removes all program cards
                // and inserts clip cards.
                if (oldItem.viewType != newItem.viewType) return false
                return when (oldItem.viewType) {
                    // Program and clip rows are matched by id, so a reordered list moves existing
                    // cards rather than recreating them.
                    MyListItem.TYPE_PROGRAM -> (oldItem as MyListItem.ProgramItem).program.id == (newItem as MyListItem.ProgramItem).program.id
                    MyListItem.TYPE_CLIP -> (oldItem as MyListItem.ClipItem).clip.id == (newItem as MyListItem.ClipItem).clip.id
                    MyListItem.TYPE_TITLE -> (oldItem as MyListItem.TitleItem).label == (newItem as MyListItem.TitleItem).label
                    // The tab row is treated as the same row across updates. Going from
                    // TabsItem(PROGRAM) to TabsItem(CLIP) passes this check but fails
                    // areContentsTheSame, so the row is rebound and its labels flip instead of the
                    // row being replaced.
                    MyListItem.TYPE_TABS -> true
                    else -> throw IllegalStateException("Unknown item type: ${oldItem.viewType}")
                }
            }
        }
    }
}
