/*
 * Shows the debug settings screen, using its toolbar as the action bar with an Up arrow and a
 * fixed title.
 */
package se.tv4.tv4play.ui.mobile.engineering

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import se.tv4.tv4playtab.databinding.ActivityEngineeringSettingsBinding

class EngineeringSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityEngineeringSettingsBinding

    /**
     * Pressing the Up arrow acts as a back press and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEngineeringSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // supportActionBar is only non-null here because the toolbar was set as the action bar
        // just before.
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = "Debug Settings"
        }
    }
}
