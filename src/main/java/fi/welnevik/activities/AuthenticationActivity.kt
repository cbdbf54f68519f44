/*
 * Runs a two-tab authentication screen: tab 0 puts a registration fragment and tab 1 a login
 * fragment into the pager container whenever the tab is selected. Fragments call the public
 * methods to switch tabs, to show a confirmation fragment for a user who has not confirmed yet, or
 * to remove themselves and return to login. The selected tab index is saved under "tab" and
 * restored in onCreate, which must assign binding before any tab method runs.
 */
package fi.welnevik.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import fi.welnevik.R
import fi.welnevik.domain.User
import fi.welnevik.fragments.RegisterFragment
import fi.welnevik.fragments.UserCreatedFragment
import common.LayoutUtils
import databinding.AuthenticationBinding
import login.LoginFragment
import se.tv4.tv4play.ui.mobile.BaseActivity

class AuthenticationActivity : BaseActivity() {
  companion object
  private lateinit var binding: AuthenticationBinding

  // Handlers

  private fun onCloseClick(v: View) {
    finish()
  }

  // Fragments

  private fun <T: Fragment> replaceFragment(c: Class<T>, fragment: Fragment, @IdRes containerId: Int = R.id.pager) {
    // If the container already holds an instance of c, the new fragment is discarded, so a
    // fragment restored by the fragment manager or reselected by tab stays in place.
    val currentFragment = supportFragmentManager.findFragmentById(containerId)
    if (c.isInstance(currentFragment)) {
      return
    }

    // commitAllowingStateLoss lets the replace happen even after the instance state has been
    // saved, at the cost of possibly losing it on restore.
    supportFragmentManager
      .beginTransaction()
      .replace(containerId, fragment)
      .commitAllowingStateLoss()
  }

  // Tabs

  private fun selectTab(index: Int) {
    binding.tabLayout.selectTab(binding.tabLayout.getTabAt(index))
  }

  // Public API

  fun showLoginTab() = selectTab(1)
  /**
   * These indices follow the order in which onCreate adds the tabs: register is 0 and login is 1.
   */
  fun showRegisterTab() = selectTab(0)

  fun showNonConfirmedUser(nonConfirmedUser: User) {
    val f = UserCreatedFragment.newInstance(nonConfirmedUser)
    // This goes into user_created_holder, not the pager, so it sits alongside the login fragment
    // chosen next.
    replaceFragment(UserCreatedFragment::class.java, f, R.id.user_created_holder)
    selectTab(1)
  }

  fun dismissFragment(callingFragment: Fragment) {
    // Selecting login replaces the pager content with a LoginFragment unless one is already there.
    selectTab(1)
    supportFragmentManager
      .beginTransaction()
      .remove(callingFragment)
      .commitAllowingStateLoss()
  }

  // Base Activity

  override fun onBackPressed() {
    // Backing out tells the caller that authentication was cancelled.
    setResult(Activity.RESULT_CANCELED)
    super.onBackPressed()
  }

  // Activity Lifecycle

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = AuthenticationBinding.inflate(layoutInflater);
    if (!LayoutUtils.isTablet(resources)){
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
    setContentView(binding.root)

    val registerTab = binding.tabLayout.newTab()
    registerTab.text = getString(R.string.login_register)
    binding.tabLayout.addTab(registerTab)

    val loginTab = binding.tabLayout.newTab()
    loginTab.text = getString(R.string.login_login)
    binding.tabLayout.addTab(loginTab)

    // The listener is attached after addTab has already selected the first tab, so that automatic
    // selection loads no fragment.
    binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) return

        when (tab.position) {
          0 -> replaceFragment(RegisterFragment::class.java, RegisterFragment.newInstance())
          1 -> replaceFragment(LoginFragment::class.java, LoginFragment.newInstance())
          else -> throw Exception("Bad page position: ${tab.position}")
        }
      }
      override fun onTabUnselected(tab: TabLayout.Tab?) {}
      override fun onTabReselected(tab: TabLayout.Tab?) {}
    })

    binding.closeButton.setOnClickListener(this::onCloseClick)
    // The selection is cleared so that the next selectTab fires onTabSelected; reselecting the
    // current tab would only reach the empty onTabReselected.
    binding.tabLayout.selectTab(null)

    // On a restore with no "tab" key, getInt returns 0. For example, a tablet rotated while on
    // login saves 1 and comes back to login.
    selectTab(when (savedInstanceState) {
      null -> 0
      else -> savedInstanceState.getInt("tab")
    })
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("tab", binding.tabLayout.selectedTabPosition)
  }
}
