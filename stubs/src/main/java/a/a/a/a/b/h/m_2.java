// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's preference option dialog (obfuscated a.a.a.a.b.h.m_2): what its list hands it.
package a.a.a.a.b.h;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class m_2 extends BottomSheetDialogFragment {
    public Object Y0;
    public Object R0;
}
