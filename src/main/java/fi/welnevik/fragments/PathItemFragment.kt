/*
 * Base for fragments that show the navigation-tree item named by the "path" argument. On resume it
 * looks the item up in the shared NavigationTree and, if it is absent, fetches the tree through
 * ApiWrapper, stores it, and passes the item to the subclass's showTreeItem on the main thread.
 * The fetch subscription is held only between resume and pause. The page theme and its style
 * resource are derived once from the path.
 */
package fi.welnevik.fragments

import android.util.Log
import fi.welnevik.PageTheme
import fi.welnevik.R
import fi.welnevik.activities.MainActivity.NavigationTree
import fi.welnevik.activities.MainActivity.PathItems
import fi.welnevik.api.ApiWrapper
import fi.welnevik.domain.PathItem
import fi.welnevik.domain.TreeItem
import common.ErrorReporter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

abstract class PathItemFragment : BaseFragment() {
    private var treeSubscription: Subscription? = null
    /**
     * Computed on first access and then cached, so later changes to the arguments do not change
     * the theme; for example, path "/urheilu/live" gives SPORTS and a null path gives DEFAULT.
     */
    private val pageTheme = lazy {
        val path = getPath()
        when {
            path != null && path.contains("urheilu") -> PageTheme.SPORTS
            else ->  PageTheme.DEFAULT
        }
    }

    private val pageThemeResource = lazy {
        when (getPageTheme()) {
            PageTheme.SPORTS -> R.style.Theme_Avod_PageSports
            else -> R.style.Theme_Avod_PageDefault
        }
    }

    protected fun getPageTheme() = pageTheme.value
    protected fun getPageThemeResource() = pageThemeResource.value

    protected fun getPath(): String? {
        return arguments?.getString("path")
    }

    protected fun getPathItem(): PathItem? {
        val path = getPath()
        if (path == null) return null
        // Tries the path as given, then with a leading slash, so "sports/live" also matches an
        // entry stored as "/sports/live".
        return PathItems.INSTANCE.find(path) ?: PathItems.INSTANCE.find("/${path}")
    }

    protected fun getTreeItem(): TreeItem? {
        val path = getPath()
        if (path == null) return null
        return NavigationTree.INSTANCE.getTreeItem(path) ?: NavigationTree.INSTANCE.getTreeItem("/${path}")
    }

    override fun onResume() {
        super.onResume()
        var treeItem = getTreeItem()
        // showTreeItem still runs when the item is missing, so subclasses must accept null; a
        // successful load calls it again from onTreeLoaded.
        if (treeItem == null) {
            loadTree()
        }
        showTreeItem(treeItem)
    }

    override fun onPause() {
        // Dropping the subscription keeps tree results from reaching a paused fragment; onResume
        // starts a new load if the item is still missing.
        treeSubscription?.unsubscribe()
        treeSubscription = null
        super.onPause()
    }

    override fun reload() {
        super.reload()
        loadTree()
    }

    private fun loadTree() {
        // Cancels any fetch already in flight, so only the latest load delivers results.
        treeSubscription?.unsubscribe()
        treeSubscription = ApiWrapper.fetchTreeItems()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.onTreeLoaded(it) },
                { this.onTreeError(it) })
    }

    private fun onTreeLoaded(treeItems: List<TreeItem>) {
        // Replaces the shared tree, so later lookups from any fragment see the fetched data.
        NavigationTree.INSTANCE.setTree(treeItems)
        showTreeItem(getTreeItem())
    }

    private fun onTreeError(e: Throwable) {
        Log.e(TAG, "Tree error", e)
        ErrorReporter.report(e)
        showError(e, true, true)
    }

    /**
     * This should be called from [onResume] and after a successful data load.
     */
    protected abstract fun showTreeItem(treeItem: TreeItem?)

    companion object {
        private const val TAG = "PathItemFragment"
    }
}
