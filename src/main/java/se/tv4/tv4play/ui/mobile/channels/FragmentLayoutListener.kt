/*
 * Global-layout callbacks chosen by kind: kinds 0 to 2 set up the bottom-sheet dialogs of three
 * fragments so they open fully expanded, and any other kind moves the profile form's buttons as
 * the keyboard appears or hides. The callback runs on every layout pass, so the profile branch
 * acts only when the keyboard state flips. Each branch casts the fragment to its expected type, so
 * pairing a kind with another fragment throws.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import fi.welnevik.R
import se.tv4.tv4play.ui.common.util.isKeyboardVisible
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.myaccount.settings.SettingsMenuFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.ManageProfileFragment
import se.tv4.tv4play.ui.mobile.util.configureBottomSheet

class FragmentLayoutListener(
    private val kind: Int,
    private val fragment: Fragment
) : ViewTreeObserver.OnGlobalLayoutListener {

  override fun onGlobalLayout() {
    when (kind) {
      0 -> {
        run { //ChannelMoreInfoFragmentMobile
          fragment as ChannelMoreInfoFragmentMobile

          fragment.dialog?.run {
            // Peek height is set to zero before the shared configureBottomSheet call and the
            // switch to expanded, so the collapsed state shows none of the sheet.
            findViewById<View>(R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it) }
                ?.also { it.peekHeight = 0 }
            configureBottomSheet()
            findViewById<View>(R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it) }
                ?.also { it.state = BottomSheetBehavior.STATE_EXPANDED }
          }
        }
      }
      1 -> {
        run { //ContextMenuFragment
          fragment as ContextMenuFragment

          fragment.dialog?.run {
            // Same sequence as kind 0, applied to the context menu dialog.
            findViewById<View>(R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it) }
                ?.also { it.peekHeight = 0 }
            configureBottomSheet()
            findViewById<View>(R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it) }
                ?.also { it.state = BottomSheetBehavior.STATE_EXPANDED }
          }
        }
      }
      2 -> {
        run { //SettingsMenuFragment
          fragment as SettingsMenuFragment

          fragment.dialog?.run {
            // Same sequence as kind 0, applied to the settings menu dialog.
            findViewById<View>(R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it) }
                ?.also { it.peekHeight = 0 }
            configureBottomSheet()
            findViewById<View>(R.id.design_bottom_sheet)
                ?.let { BottomSheetBehavior.from(it) }
                ?.also { it.state = BottomSheetBehavior.STATE_EXPANDED }
          }
        }
      }
      else -> {
        run { //ManageProfileFragment
          fragment as ManageProfileFragment

          val keyboardVisible = fragment.run {
            // This is true only when both input fields report the keyboard visible.
            binding?.inputEditName?.isKeyboardVisible() == true && binding?.inputEditYearOfBirth?.isKeyboardVisible() == true
          }
          // pendingUpdate holds the last applied state. Changing the layout params triggers
          // another layout pass, and this check keeps that pass from applying the change again.
          if (fragment.pendingUpdate != keyboardVisible) {
            fragment.pendingUpdate = keyboardVisible
            fragment.binding?.layoutButtons?.run {
              val layoutParams = layoutParams as ConstraintLayout.LayoutParams
              // The bottom margin is spacing_16 while the keyboard is up and spacing_72 otherwise;
              // the other margins are kept.
              layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                if (fragment.pendingUpdate) fragment.resources.getDimensionPixelSize(R.dimen.spacing_16)
                else fragment.resources.getDimensionPixelSize(R.dimen.spacing_72)
              )
              // Assigning the params back makes the view request a new layout.
              this.layoutParams = layoutParams
            }
            if (!keyboardVisible) {
              // When the keyboard closes, the inputs are validated and any errors are shown.
              fragment.showInputErrors(fragment.viewModel.validateInputs())
            }
          }
        }
      }
    }
  }
}
