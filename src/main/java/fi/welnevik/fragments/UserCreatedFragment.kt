package fi.welnevik.fragments

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import fi.welnevik.domain.User
import org.parceler.Parcels

/** The older app's page for a registered user who has not confirmed the account yet; the user is in its arguments. */
class UserCreatedFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(user: User) = UserCreatedFragment().apply { arguments = bundleOf("user" to Parcels.wrap(user)) }
    }
}
