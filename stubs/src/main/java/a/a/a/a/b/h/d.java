// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's IAB illustration details dialog (obfuscated a.a.a.a.b.h.d): what its host hands it.
package a.a.a.a.b.h;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import org.json.JSONObject;

public class d extends BottomSheetDialogFragment {
    public Object S0;
    public JSONObject W0;
    public Object N0;
}
