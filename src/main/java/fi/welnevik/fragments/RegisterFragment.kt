package fi.welnevik.fragments

import androidx.fragment.app.Fragment

/** The older app's registration page, as its authentication screen's Register tab and its registration screen show it. */
class RegisterFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = RegisterFragment()
    }
}
