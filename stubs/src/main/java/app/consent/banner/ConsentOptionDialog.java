// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's consent option dialog (R8-merged under app.consent.*): dismissed, then navigates on.
package app.consent.banner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import app.consent.NavigationCallback;

public class ConsentOptionDialog extends DialogFragment {
    @Nullable
    public NavigationCallback navigationCallback;
}
