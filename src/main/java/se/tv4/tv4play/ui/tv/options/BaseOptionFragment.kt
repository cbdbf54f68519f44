/*
 * Shows a vertical list of login options that a subclass supplies, and remembers which option last
 * had focus so that focus can go back to it. onViewCreated gets the options from getUserOptions
 * and builds the adapter with an OptionSelectionListener. When a row gains focus, that listener
 * updates selectedIndex and then calls onOptionSelected. requestFocus uses selectedIndex to
 * restore focus. The binding exists only between onCreateView and onDestroyView, so requestFocus
 * needs the view to be alive.
 */
package se.tv4.tv4play.ui.tv.options

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import kotlinx.android.parcel.Parcelize
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.options.UserOptionsAdapter.UserOption
import se.tv4.tv4playtab.databinding.FragmentBaseOptionsBinding
import timber.log.Timber

abstract class BaseOptionFragment : Fragment(), FocusableFragment {

    private var binding: FragmentBaseOptionsBinding? = null

    /**
     * -1 means no option has had focus yet, and requestFocus then focuses the list as a whole.
     */
    var selectedIndex = -1

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentBaseOptionsBinding.bind(
                inflater.inflate(R.layout.fragment_base_options, container, false)
        )
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view; any binding!! call throws
        // until onCreateView runs again.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val options = getUserOptions()
        val binding = binding!!
        with(binding.loginOptionsList) {
            layoutManager = LinearLayoutManager(requireContext())
            // The adapter and the listener share one list, so the index the listener finds matches
            // the adapter position.
            adapter = UserOptionsAdapter(OptionSelectionListener(this@BaseOptionFragment, options), options)
        }
        binding.loginOptionsFrame.setOnFocusSearchListener { focused, direction ->
            // Focus does not leave the options to the right.
            if (direction == View.FOCUS_RIGHT) focused else null
        }
    }

    override fun requestFocus() {
        Timber.d("onFocusReceived BaseOptionsFragment")

        with(binding!!) {
            val list = loginOptionsList
            // getChildAt counts the row views that are currently attached, so if there is no view
            // at that index, focus falls back to the list.
            when (selectedIndex) {
                -1 -> list.requestFocus()
                else -> list.getChildAt(selectedIndex)?.requestFocus() ?: list.requestFocus()
            }
        }
    }

    abstract fun onOptionSelected(option: UserOption)

    abstract fun getUserOptions(): List<UserOption>

    companion object {
        /** Bundle key of the flag an options result carries when a login went through. */
        const val ARG_LOGIN_SUCCESSFUL = "ARG_LOGIN_SUCCESSFUL"

        // Parcelable objects, so these navigation events can go into a Bundle.
        sealed class BaseOptionEvent {
            @Parcelize
            object NavigateUp : BaseOptionEvent(), Parcelable
            @Parcelize
            object NavigateLeft : BaseOptionEvent(), Parcelable
        }
    }
}
