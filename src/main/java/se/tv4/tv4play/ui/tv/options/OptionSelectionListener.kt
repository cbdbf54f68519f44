/*
 * Passes focus events from the adapter to a BaseOptionFragment, but only while the fragment is
 * visible. It stores the option's index in the fragment before calling onOptionSelected.
 */
package se.tv4.tv4play.ui.tv.options

import se.tv4.tv4play.ui.tv.options.UserOptionsAdapter.UserOption

class OptionSelectionListener(
        private val fragment: BaseOptionFragment,
        private val options: List<UserOption>
) : UserOptionsAdapter.OnUserOptionSelectedListener {
    override fun onUserOptionSelected(option: UserOption) {
        if (fragment.isVisible) {
            fragment.selectedIndex = options.lastIndexOf(option)
            fragment.onOptionSelected(option)
        }
    }
}
