/*
 * Shows the support list with three kinds of row, chosen by the sealed item type. getItemViewType
 * maps each item class to a constant, onCreateViewHolder inflates the layout for that constant,
 * and onBindViewHolder fills it in. Button rows and the about row run their item's action on
 * click, and the about row also shows the build's version name and the device's Android release.
 * Lists are diffed by plain equality of the items.
 */
package se.tv4.tv4play.ui.mobile.myaccount.support

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.ui.mobile.myaccount.support.holders.SupportSettingAboutViewHolder
import se.tv4.tv4playtab.databinding.CellMyAccountSettingBinding
import se.tv4.tv4playtab.databinding.CellSupportSettingTitleBinding

/** The support list: section titles, buttons and the about entry with the app and Android versions. */
class SupportAdapter(
    private val buildConfig: TV4BuildConfig,
    private val remoteConfigCache: RemoteConfigCache,
) : ListAdapter<SupportAdapter.SupportSettingItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * The when covers every subclass of the sealed class, so a new kind of row needs a case here,
     * in onCreateViewHolder and in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is SupportSettingItem.SupportSettingTitleItem -> TITLE_VIEW_TYPE
        is SupportSettingItem.SupportSettingButtonItem -> BUTTON_VIEW_TYPE
        is SupportSettingItem.SupportSettingAboutItem -> ABOUT_VIEW_TYPE
    }

    /**
     * Any view type other than TITLE and BUTTON gets the about holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TITLE_VIEW_TYPE -> TitleViewHolder(CellSupportSettingTitleBinding.inflate(inflater, parent, false))
            BUTTON_VIEW_TYPE -> ButtonViewHolder(CellMyAccountSettingBinding.bind(inflater.inflate(R.layout.cell_my_account_setting, parent, false)))
            else -> SupportSettingAboutViewHolder(inflater.inflate(R.layout.cell_my_account_about_device, parent, false))
        }
    }

    /**
     * The holder casts rely on getItemViewType and onCreateViewHolder agreeing; if they did not,
     * the cast would throw a ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is SupportSettingItem.SupportSettingTitleItem -> (holder as TitleViewHolder).binding.title.text = item.title
            is SupportSettingItem.SupportSettingButtonItem -> with((holder as ButtonViewHolder).binding) {
                label.text = item.label
                // item.icon is a drawable resource id placed on the end side, which is relative
                // and so flips in right-to-left layouts; 0 leaves the other sides without a
                // drawable.
                label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.icon, 0)
                root.setOnClickListener { item.action() }
            }
            is SupportSettingItem.SupportSettingAboutItem -> with((holder as SupportSettingAboutViewHolder).binding) {
                val context = root.context
                // The label and the value are joined with one space.
                appVersion.text = context.getString(R.string.app__app_version) + " " + buildConfig.versionName
                androidVersion.text = context.getString(R.string.app__device__android_version) + " " + Build.VERSION.RELEASE
                root.setOnClickListener { item.action() }
            }
        }
    }

    /** A row of the support list: a section title, a button that runs its action, or the about entry. */
    sealed class SupportSettingItem     {
        data class SupportSettingTitleItem(val title: String) : SupportSettingItem()

        /**
         * Equality takes in the action lambda, so two button items with the same label and icon
         * but separately created lambdas are not equal.
         */
        data class SupportSettingButtonItem(
            val label: String,
            val icon: Int,
            val action: () -> Unit,
        ) : SupportSettingItem()

        data class SupportSettingAboutItem(val action: () -> Unit) : SupportSettingItem()
    }

    class TitleViewHolder(val binding: CellSupportSettingTitleBinding) : RecyclerView.ViewHolder(binding.root)

    class ButtonViewHolder(val binding: CellMyAccountSettingBinding) : RecyclerView.ViewHolder(binding.root)

    internal companion object {
        const val TITLE_VIEW_TYPE = 0
        const val BUTTON_VIEW_TYPE = 1
        const val ABOUT_VIEW_TYPE = 2

        val diffCallback = object : DiffUtil.ItemCallback<SupportSettingItem>() {
            // Rows are the same only when they are fully equal, so rebuilding the list with new
            // lambdas makes DiffUtil replace the button and about rows instead of keeping them.
            override fun areItemsTheSame(oldItem: SupportSettingItem, newItem: SupportSettingItem) = oldItem == newItem

            override fun areContentsTheSame(oldItem: SupportSettingItem, newItem: SupportSettingItem) = oldItem == newItem
        }
    }
}
