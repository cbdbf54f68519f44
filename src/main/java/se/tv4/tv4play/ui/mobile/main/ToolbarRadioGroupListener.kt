/*
 * Keeps the toolbar's two-button radio group in sync. It gives the checked side the medium font
 * and stores the checked id as selectedIndex in the toolbar view model's state.
 */
package se.tv4.tv4play.ui.mobile.main

import android.os.Build
import android.widget.RadioButton
import android.widget.RadioGroup
import app.resources.ResourceHelper
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4playtab.databinding.LayoutToolbarBinding

class ToolbarRadioGroupListener(
    val toolbarBinding: LayoutToolbarBinding,
    val activity: BottomNavigationActivity
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Typefaces change only on API 26 and above. The group must have RadioButton children at
        // index 0 and 1, or the casts fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val leftButton = toolbarBinding.toolbarRadioGroup.getChildAt(0) as RadioButton
            val rightButton = toolbarBinding.toolbarRadioGroup.getChildAt(1) as RadioButton
            if (leftButton.isChecked) {
                leftButton.setTypeface(ResourceHelper.loadMediumFont(activity.resources))
                rightButton.setTypeface(ResourceHelper.loadRegularFont(activity.resources))
            } else {
                leftButton.setTypeface(ResourceHelper.loadRegularFont(activity.resources))
                rightButton.setTypeface(ResourceHelper.loadMediumFont(activity.resources))
            }
        }
        val toolbarState = activity.toolbarViewModel.toolbarState
        // Copying the existing state keeps its other fields, and a fresh state is created when
        // none exists yet. The stored selectedIndex is the checked button's view id, not its
        // position.
        toolbarState.value = toolbarState.value?.copy(selectedIndex = checkedId)
            ?: ToolbarViewModel.ToolbarState(selectedIndex = checkedId)
    }
}
