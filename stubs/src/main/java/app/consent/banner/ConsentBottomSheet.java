// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's consent bottom sheet (R8-merged under app.consent.*): the app only dismisses it.
package app.consent.banner;

import androidx.fragment.app.DialogFragment;

public class ConsentBottomSheet extends DialogFragment {
}
