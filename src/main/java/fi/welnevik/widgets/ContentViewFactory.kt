package fi.welnevik.widgets

import android.net.Uri
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.PageTheme
import fi.welnevik.R
import fi.welnevik.adapters.ChannelClickListener
import fi.welnevik.adapters.RecommendationsAdapter
import fi.welnevik.adapters.ThemeStripeTabsAdapter
import fi.welnevik.customviews.PageIndicators
import fi.welnevik.customviews.ThemeStripeBackgroundView
import fi.welnevik.domain.CuratedContent
import fi.welnevik.domain.CuratedItem
import fi.welnevik.domain.CuratedType
import fi.welnevik.domain.DataSource
import fi.welnevik.domain.ServiceMessage
import fi.welnevik.domain.User
import fi.welnevik.util.UriScheme

/**
 * Builds the view of one widget of a curated page from its content, by its component type: a hero,
 * the live channels, a theme stripe with its tabs, or a stripe of tiles (news rows, wide
 * promotions, live items or thumbnails by its theme). Widgets whose items come from their data
 * source are filled by DeferredWidgetLoader.
 */
object ContentViewFactory {

    private val DEFERRED = setOf(
        CuratedType.DEFERRED_LIST, CuratedType.DEFERRED_LIVE_LIST,
        CuratedType.DEFERRED_HERO, CuratedType.DEFERRED_THEME_STRIPE
    )

    /**
     * The widget for content, its list restored to layoutState; listener, when given, takes the
     * taps on its videos.
     */
    @JvmStatic
    fun createView(
        activity: FragmentActivity,
        content: CuratedContent,
        pageTitle: String?,
        user: User?,
        layoutState: Parcelable?,
        parent: ViewGroup,
        listener: ChannelClickListener?,
        isNews: Boolean,
        isRecommendationsPage: Boolean,
        isFirst: Boolean,
        pageTheme: PageTheme
    ): View {
        val component = content.component
        val view = when (component) {
            CuratedType.HERO, CuratedType.DEFERRED_HERO -> inflateHeroView(isFirst, parent).also {
                if (component == CuratedType.HERO) {
                    bindHeroItem(it, content.items?.firstOrNull(), activity, pageTheme)
                } else {
                    // Marks the hero so the loader binds its first item into it.
                    it.setTag(R.id.highlight_video_supported_tag, true)
                }
            }
            CuratedType.CHANNELS, CuratedType.DEFERRED_CHANNELS_STRIPE ->
                LinearTvWidget(activity).also { it.bind(activity, content, layoutState, listener) }
            CuratedType.THEME_STRIPE, CuratedType.DEFERRED_THEME_STRIPE ->
                createThemeStripe(activity, content, pageTitle, layoutState, parent, listener)
            else -> createStripe(activity, content, pageTitle, layoutState, parent, listener, isNews, isRecommendationsPage)
        }
        if (component in DEFERRED) {
            DeferredWidgetLoader.load(activity, view, content, pageTitle,
                component == CuratedType.DEFERRED_LIVE_LIST, true,
                if (component == CuratedType.DEFERRED_THEME_STRIPE) rx.functions.Func1 { list -> updateThemeStripeItems(activity, view, list) } else null)
        }
        return view
    }

    /** A category page's single widget; a live deferred list keeps only what is on or to come. */
    @JvmStatic
    fun createView(
        activity: FragmentActivity,
        user: User?,
        content: CuratedContent,
        pageTitle: String?,
        layoutState: Parcelable?,
        parent: ViewGroup,
        isLive: Boolean,
        isRecommendationsPage: Boolean,
        listener: ChannelClickListener?,
        isNews: Boolean
    ): View {
        if (isLive && content.component != CuratedType.DEFERRED_LIVE_LIST) {
            val view = createStripe(activity, content, pageTitle, layoutState, parent, listener, isNews, isRecommendationsPage)
            DeferredWidgetLoader.load(activity, view, content, pageTitle, true, true, null)
            return view
        }
        return createView(activity, content, pageTitle, user, layoutState, parent, listener, isNews,
            isRecommendationsPage, false, PageTheme.DEFAULT)
    }

    /** A widget of a curated page's vertical list. */
    @JvmStatic
    fun createStripeView(
        activity: FragmentActivity,
        content: CuratedContent,
        user: User?,
        pageTitle: String?,
        layoutState: Parcelable?,
        parent: RecyclerView,
        isNews: Boolean,
        isRecommendationsPage: Boolean,
        isFirst: Boolean,
        pageTheme: PageTheme
    ): View = createView(activity, content, pageTitle, user, layoutState, parent, null, isNews,
        isRecommendationsPage, isFirst, pageTheme)

    /** Puts content's widget into container in place of what it held. */
    @JvmStatic
    fun bindContent(
        activity: FragmentActivity,
        content: CuratedContent,
        pageTitle: String?,
        user: User?,
        isNews: Boolean,
        container: ViewGroup,
        isFirst: Boolean
    ) {
        container.removeAllViews()
        container.addView(createView(activity, content, pageTitle, user, null, container, null, isNews,
            false, isFirst, PageTheme.DEFAULT))
    }

    /**
     * A widget's header: its title, and "show all" when the content has a target (which it opens),
     * else hidden.
     */
    @JvmStatic
    fun show(activity: FragmentActivity, content: CuratedContent, titleView: View?, showAllView: View?, pageTitle: String?) {
        (titleView as? TextView)?.let {
            val title = content.title ?: pageTitle
            it.text = title ?: ""
            it.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val target = content.target
        showAllView?.visibility = if (target?.path != null) View.VISIBLE else View.GONE
        showAllView?.setOnClickListener { if (target != null) UriScheme.openTarget(activity, target) }
    }

    /** One row per service message, its text on its colour; a message with a target opens it. */
    @JvmStatic
    fun showServiceMessages(messages: List<ServiceMessage>, activity: FragmentActivity, container: ViewGroup) {
        val inflater = LayoutInflater.from(activity)
        for (message in messages) {
            val row = inflater.inflate(R.layout.widget_service_message, container, false) as TextView
            row.text = message.title?.let { title -> if (message.plainText.isNullOrEmpty()) title else "$title\n${message.plainText}" }
                ?: message.plainText
            message.color?.let { fi.welnevik.util.LabelUtils.parseColor(it) }?.let { row.setBackgroundColor(it) }
            message.target?.let { target -> row.setOnClickListener { UriScheme.openTarget(activity, target) } }
            container.addView(row)
        }
    }

    /** Rebinds a theme stripe to refreshed content: title, tabs, tiles and background. */
    @JvmStatic
    fun updateThemeStripe(activity: FragmentActivity, view: View, content: CuratedContent) {
        show(activity, content, view.findViewById(R.id.stripe_title), view.findViewById(R.id.show_all), null)
        (view.findViewById<RecyclerView>(R.id.tabs)?.adapter as? ThemeStripeTabsAdapter)
            ?.submitList(content.extraDataSources.orEmpty())
        content.items?.let { updateThemeStripeItems(activity, view, it) }
    }

    /**
     * Shows items in a theme stripe: the first one gives the stripe its background, and all are
     * shown as tiles. Returns the items shown.
     */
    @JvmStatic
    fun updateThemeStripeItems(activity: FragmentActivity, view: View, items: List<*>): List<*> {
        val curated = items.filterIsInstance<CuratedItem>()
        curated.firstOrNull()?.let { view.findViewById<ThemeStripeBackgroundView>(R.id.theme_background)?.setThemeStripe(activity, it) }
        (view.findViewById<RecyclerView>(R.id.recycler)?.adapter as? RecommendationsAdapter)?.setItems(curated)
        return curated
    }

    /** Lays a widget out again for the new configuration (a tablet turned, say). */
    @JvmStatic
    fun refreshLayout(view: View) {
        view.findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
        view.requestLayout()
    }

    private fun createStripe(
        activity: FragmentActivity,
        content: CuratedContent,
        pageTitle: String?,
        layoutState: Parcelable?,
        parent: ViewGroup,
        listener: ChannelClickListener?,
        isNews: Boolean,
        isRecommendationsPage: Boolean
    ): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.widget_stripe, parent, false)
        show(activity, content, view.findViewById(R.id.stripe_title), view.findViewById(R.id.show_all), pageTitle)
        val type = when (content.component) {
            CuratedType.WIDE_PROMOTION -> RecommendationsAdapter.AdapterType.WIDE_PROMOTION
            CuratedType.LIVE_LIST, CuratedType.DEFERRED_LIVE_LIST -> RecommendationsAdapter.AdapterType.LIVE
            else -> RecommendationsAdapter.AdapterType.THUMBNAIL
        }
        val theme = content.theme ?: if (isNews) CuratedContent.CuratedTheme.UUTISET else CuratedContent.CuratedTheme.DEFAULT
        val adapter = RecommendationsAdapter(activity, type, content.id, theme, listener, isRecommendationsPage)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        // News rows stack; every other stripe scrolls sideways.
        val vertical = content.component == CuratedType.NEWS_LIST || (theme.isNews && type == RecommendationsAdapter.AdapterType.THUMBNAIL)
        recycler.layoutManager = LinearLayoutManager(activity, if (vertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        recycler.adapter = adapter
        content.items?.let { items ->
            adapter.setItems(items)
            if (content.component == CuratedType.RECOMMENDATIONS) {
                recycler.setTag(R.id.recommendations_recyclerview_tag, ArrayList(items))
            }
        }
        layoutState?.let { recycler.layoutManager?.onRestoreInstanceState(it) }
        return view
    }

    private fun createThemeStripe(
        activity: FragmentActivity,
        content: CuratedContent,
        pageTitle: String?,
        layoutState: Parcelable?,
        parent: ViewGroup,
        listener: ChannelClickListener?
    ): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.widget_theme_stripe, parent, false)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recycler.adapter = RecommendationsAdapter(activity, RecommendationsAdapter.AdapterType.THUMBNAIL, content.id,
            content.theme ?: CuratedContent.CuratedTheme.DEFAULT, listener, false)
        // A tab shows the tiles of its own data path.
        val tabs = view.findViewById<RecyclerView>(R.id.tabs)
        tabs.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        tabs.adapter = ThemeStripeTabsAdapter { _, dataPath ->
            val tabContent = content.copy()
            tabContent.dataSource = DataSource().apply { dataUrl = dataPath.dataUrl }
            DeferredWidgetLoader.load(activity, view, tabContent, pageTitle, false, true) { list ->
                updateThemeStripeItems(activity, view, list)
            }
        }
        updateThemeStripe(activity, view, content)
        view.findViewById<PageIndicators>(R.id.page_indicators)?.setupWithRecycler(activity, recycler, content.items?.size ?: 0)
        layoutState?.let { recycler.layoutManager?.onRestoreInstanceState(it) }
        if (content.items.isNullOrEmpty() && content.component == CuratedType.THEME_STRIPE) {
            view.visibility = View.GONE
        }
        return view
    }
}
