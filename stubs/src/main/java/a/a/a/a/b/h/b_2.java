// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's banner dialog (obfuscated a.a.a.a.b.h.b_2).
package a.a.a.a.b.h;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class b_2 extends BottomSheetDialogFragment {
}
