package login

import androidx.fragment.app.Fragment

/** The older app's sign-in page, as its authentication screen's Login tab shows it. */
class LoginFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = LoginFragment()
    }
}
