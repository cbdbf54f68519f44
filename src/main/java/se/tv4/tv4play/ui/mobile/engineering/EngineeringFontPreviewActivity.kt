/*
 * Shows a font preview screen in the debug settings. On tablets the toolbar has its clicks
 * disabled and no action bar is set up. On phones the toolbar becomes the support action bar with
 * a fixed title.
 */
package se.tv4.tv4play.ui.mobile.engineering

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.widgets.toolbar.setupActionBar
import se.tv4.tv4play.ui.common.widgets.view.disableClicks
import se.tv4.tv4playtab.databinding.ActivityEngineeringFontPreviewBinding

class EngineeringFontPreviewActivity : AppCompatActivity() {
    private lateinit var binding: ActivityEngineeringFontPreviewBinding

    /**
     * Up navigation behaves like a back press. Returning true marks it as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEngineeringFontPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (isTablet()) {
            binding.toolbarLayout.toolbar.disableClicks()
        } else {
            // This must come before setupActionBar below, because supportActionBar stays null
            // until a toolbar is set.
            setSupportActionBar(binding.toolbarLayout.toolbar)
            binding.toolbarLayout.toolbarTitle.text = "Debug Settings - Font Preview"
            supportActionBar?.setupActionBar()
        }
    }
}
