/*
 * Shows its "param" argument as a button's text and reports downward focus moves to a view model
 * shared with the host activity. The binding exists only between onCreateView and onDestroyView,
 * and both requestFocus and onViewCreated depend on it.
 */
package se.tv4.tv4play.ui.tv.example

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentExampleContentBinding

/**
 * Example content fragment showing the "param" argument on a focusable view.
 */
class ExampleContentFragment : Fragment(), FocusableFragment {

    var binding: FragmentExampleContentBinding? = null

    internal val viewModel: TvHubViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentExampleContentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // requestFocus must only be called while the view exists, since it dereferences the
        // binding with !!.
        binding = null
    }

    override fun requestFocus() {
        binding!!.contentButton.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val param = arguments?.getString("param") ?: "NOT SET"
        binding!!.apply {
            contentButton.text = param
            // On a downward search the view model is told to focus a row; in every direction the
            // current view is returned as the result.
            contentContainer.setOnFocusSearchListener { focused, direction ->
                if (direction == View.FOCUS_DOWN)
                    viewModel.focusRow()
                focused
            }
        }
    }

    companion object
}
