/*
 * Shows one page panel on its own screen. start packs a PagePanelSource into the launch intent.
 * onCreate reads it back, hands it to ShowAllViewModel and asks the model to fetch the panel. The
 * toolbar title then follows the panel title as uiState updates arrive.
 */
package se.tv4.tv4play.ui.mobile.showall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.ui.common.widgets.toolbar.setupActionBar
import se.tv4.tv4play.ui.mobile.BaseCastActivity
import se.tv4.tv4playtab.databinding.ActivityShowAllBinding

class ShowAllActivity : BaseCastActivity() {

    companion object {
        private const val PANEL_SOURCE = "PANEL_SOURCE"

        fun start(context: Context, panelSource: PagePanelSource) {
            val intent = Intent(context, ShowAllActivity::class.java).apply {
                putExtra(PANEL_SOURCE, panelSource)
            }

            context.startActivity(intent)
        }
    }

    internal lateinit var binding: ActivityShowAllBinding

    private val viewModel: ShowAllViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShowAllBinding.bind(layoutInflater.inflate(R.layout.activity_show_all, null))
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarBinding.toolbar)
        supportActionBar?.setupActionBar()

        // Launching without this extra throws, so the screen must be opened through start or
        // through an intent that carries PANEL_SOURCE.
        viewModel.panelSource =
            intent.getParcelableExtra(PANEL_SOURCE)
                ?: throw IllegalStateException("ShowMoreActivity was missing required launch parameter")

        viewModel.fetchPanel()

        viewModel.uiState.observe(this) { state ->
            supportActionBar?.title = state.panel?.title
        }

    }

}
