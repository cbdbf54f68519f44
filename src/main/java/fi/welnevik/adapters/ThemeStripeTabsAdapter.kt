/*
 * Shows a theme's TargetDataPath list as tabs. Each tab is inflated from theme_stripe_tab without
 * being attached to its parent, labelled with the path's title, and reports its index and path
 * through tabSelected.
 */
package fi.welnevik.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import fi.welnevik.R
import fi.welnevik.domain.TargetDataPath

/**
 * An adapter which presents the targetPaths of a theme as tabs
 * inside of the ThemeStripe
 */
class ThemeStripeTabsAdapter(tabSelected: (Int, TargetDataPath) -> Unit) :
    TabsAdapter<TargetDataPath>(
        diffCallback,
        { inflater: LayoutInflater, parent: ViewGroup ->
            inflater.inflate(
                R.layout.theme_stripe_tab,
                parent,
                false
            )
        },
        TargetDataPath::title,
        tabSelected
    ) {

    companion object {
        private val diffCallback: DiffUtil.ItemCallback<TargetDataPath> =
            object : DiffUtil.ItemCallback<TargetDataPath>() {
                // Identity is the dataUrl, so a path whose title changes while its url stays the
                // same is rebound in place rather than replaced.
                override fun areItemsTheSame(oldItem: TargetDataPath, newItem: TargetDataPath): Boolean = oldItem.dataUrl == newItem.dataUrl
                override fun areContentsTheSame(oldItem: TargetDataPath, newItem: TargetDataPath): Boolean = areItemsTheSame(oldItem, newItem) && oldItem.title == newItem.title
            }
    }
}
