/*
 * Hosts one ContentPageFragment built from intent extras, under a toolbar. Toolbar state and
 * colour events from two view models go to one SearchActivityUiObserver, and
 * setContentBehindToolbar moves the page container's top constraint. Callers open it through
 * start, which writes the extras that onCreate reads.
 */
package se.tv4.tv4play.ui.mobile.search.pages

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.mobile.BaseCastActivity
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4playtab.databinding.ActivitySearchContentPageBinding

/**
 * Shows one content page (a search hit, or a page opened from outside the bottom navigation) in
 * its own activity, under the shared toolbar.
 */
class SearchContentPageActivity : BaseCastActivity() {

    /**
     * Assigned in onCreate, before any other member reads it.
     */
    internal lateinit var binding: ActivitySearchContentPageBinding
    internal val uiColorViewModel: UIColorViewModel by viewModel()
    internal val toolbarViewModel: ToolbarViewModel by viewModel()

    /** The running background colour animation, ended before the next one starts. */
    internal var backgroundAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchContentPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must follow setContentView, because the toolbar comes from the inflated binding.
        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // Clears the default title.
            title = ""
        }
        val uiObserver = SearchActivityUiObserver(this)
        // Both observers use the activity as lifecycle owner, so updates stop once it is
        // destroyed.
        toolbarViewModel.toolbarState.observe(this, uiObserver::onToolbarStateChanged)
        uiColorViewModel.colorEvent.observe(this, uiObserver::onColorChanged)

        // Only added on first creation; after a configuration change the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            // A missing extra is passed on as an empty string.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.content_container,
                    ContentPageFragment.newInstance(
                        intent.getStringExtra(EXTRA_PAGE_ID).orEmpty(),
                        intent.getStringExtra(EXTRA_PAGE_TYPE).orEmpty(),
                        intent.getStringExtra(EXTRA_TITLE).orEmpty(),
                    )
                )
                .commit()
        }
    }

    /**
     * Lets the page run under the toolbar (true) or starts it below the toolbar (false).
     */
    fun setContentBehindToolbar(behind: Boolean) {
        // The cast requires the container's parent to be a ConstraintLayout.
        val params = binding.contentContainer.layoutParams as ConstraintLayout.LayoutParams
        if (behind) {
            // The opposite top constraint is unset first, so the top edge is never tied to both
            // the parent and the toolbar.
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            params.topToTop = ConstraintLayout.LayoutParams.UNSET
            params.topToBottom = R.id.toolbar_layout
        }
        // Assigning the params back requests a new layout; editing them alone would not.
        binding.contentContainer.layoutParams = params
    }

    companion object {
        private const val EXTRA_PAGE_ID = "page_id"
        private const val EXTRA_PAGE_TYPE = "page_type"
        private const val EXTRA_TITLE = "title"

        /**
         * The three values are stored under the keys onCreate reads back.
         */
        fun start(context: Context, pageId: String, pageType: String, title: String) {
            context.startActivity(
                Intent(context, SearchContentPageActivity::class.java)
                    .putExtra(EXTRA_PAGE_ID, pageId)
                    .putExtra(EXTRA_PAGE_TYPE, pageType)
                    .putExtra(EXTRA_TITLE, title)
            )
        }
    }
}
