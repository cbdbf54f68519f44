/*
 * Shows the portability screen with its toolbar as the action bar and closes it on any options
 * item. It keeps the view model's isStartTracked flag across activity recreation by writing it to
 * the saved state and reading it back in onCreate. onStart sets the flag to true the first time it
 * runs.
 */
package se.tv4.tv4play.ui.mobile.portability

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import org.koin.android.ext.android.inject
import fi.welnevik.R
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.ActivityPortabilityBinding

class PortabilityActivity : AppCompatActivity() {

    private val viewModel: PortabilityViewModel by inject()
    internal val config: UrlConfig by inject()

    lateinit var binding: ActivityPortabilityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPortabilityBinding.bind(layoutInflater.inflate(R.layout.activity_portability, null, false))
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // With no saved state, as on a first launch, the flag starts false.
        viewModel.isStartTracked = savedInstanceState?.getBoolean("isStartTracked") ?: false

        // The url view stays hidden, and its click listener does nothing.
        binding.url.setVisible(false)
        binding.url.setOnClickListener {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar's up button, finishes the activity.
        finish()
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isStartTracked", viewModel.isStartTracked)
    }

    public override fun onStart() {
        super.onStart()
        val trackableViewModel = viewModel
        // Only the first onStart after a fresh launch finds the flag false. Later starts and
        // recreated instances see the stored true.
        if (!trackableViewModel.isStartTracked) {
            trackableViewModel.isStartTracked = true
        }
    }

    companion object
}
