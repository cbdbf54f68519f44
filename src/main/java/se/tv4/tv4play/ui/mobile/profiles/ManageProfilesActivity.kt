/*
 * Hosts the profile management screen. onCreate inflates the layout and toolbar, then passes each
 * view-model state to a CallbackDispatcher that is given the page title from the launch intent.
 * Fragments are swapped in through showFragment, and both the back press and the toolbar home item
 * pop one entry from the view model's UI stack.
 */
package se.tv4.tv4play.ui.mobile.profiles

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import fi.welnevik.R
import app.ui.handlers.CallbackDispatcher
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.mobile.BaseActivity
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4playtab.databinding.ActivityManageProfilesBinding

class ManageProfilesActivity : BaseActivity() {
    val viewModel: ManageProfilesViewModel by viewModel()
    fun showFragment(newFragment: BaseFragment) {
        val currentFragment = binding.fragmentContainer.getFragment<androidx.fragment.app.Fragment?>()
        // Skipped when the shown fragment already has the same class, so a repeated state neither
        // replaces it nor replays the fade.
        if (newFragment::class.java != currentFragment?.javaClass) {
            val transaction = supportFragmentManager.beginTransaction()
            // Only entering and exiting fragments fade; the pop animations are 0, meaning none.
            transaction.setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out,
                0, 0
            )
            transaction.replace(R.id.fragment_container, newFragment)
            transaction.commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        viewModel.popUiStack(quantity = 1)
    }

    companion object {
        const val KEY_SELECT_PROFILE_PAGE_TITLE = "KEY_SELECT_PROFILE_PAGE_TITLE"
        /**
         * CLEAR_TOP removes activities above an existing instance in the task instead of stacking
         * another one; a null title is stored as a null extra.
         */
        fun createIntent(context: Context, pageTitle: String?): Intent {
            return Intent(context, ManageProfilesActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(KEY_SELECT_PROFILE_PAGE_TITLE, pageTitle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageProfilesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(false)
        }
        viewModel.state.observe(
            this,
            CallbackDispatcher(
                this,
                14,
                intent?.getStringExtra(KEY_SELECT_PROFILE_PAGE_TITLE)
            )::invoke
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                viewModel.popUiStack(quantity = 1)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Assigned in onCreate; showFragment reads it, so showFragment must not run before onCreate.
     */
    lateinit var binding: ActivityManageProfilesBinding
}
