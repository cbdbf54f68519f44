/*
 * Shows the signed-out screen with a sign-in button and an underlined create-account button,
 * forwarding both clicks to a lazily created NotLoggedInViewModel. An activity launcher registered
 * when the fragment is built passes the results of started activities back to the same view model.
 * The view binding exists only between onCreateView and onDestroyView, so onViewCreated returns
 * early without it.
 */
package se.tv4.tv4play.ui.mobile.myaccount.login

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.FragmentNotLoggedInBinding

class NotLoggedInFragment : Fragment() {

    private var binding: FragmentNotLoggedInBinding? = null

    private val lazyViewModel: Lazy<NotLoggedInViewModel> = lazy {
        ViewModelProvider(this).get(NotLoggedInViewModel::class.java)
    }

    /**
     * Activity result registration has to happen before the fragment is started, which this
     * property initializer ensures by running at construction.
     */
    internal val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lazyViewModel.value.onActivityResult(it)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNotLoggedInBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onDestroyView() {
        // Dropping the binding keeps the destroyed view hierarchy from being held while the
        // fragment instance lives on.
        binding = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val safeBinding = binding ?: return

        safeBinding.buttonSignIn.setOnClickListener {
            lazyViewModel.value.onLoginClicked()
        }

        val underlinedRegisterText = SpannableString(getString(R.string.main_menu__create_account)).apply {
            // The underline spans the whole string, from 0 to its length.
            setSpan(UnderlineSpan(), 0, length, 0)
        }

        safeBinding.buttonRegister.apply {
            text = underlinedRegisterText

            setOnClickListener {
                lazyViewModel.value.onRegisterClicked()
            }
        }
    }

    companion object {

        const val defaultPosition = 0
    }
}
