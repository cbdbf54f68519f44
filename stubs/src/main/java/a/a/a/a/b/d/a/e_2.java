// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// One of the SDK's TV consent list adapters (obfuscated a.a.a.a.b.d.a.e_2): its row holder with the consent checkbox.
package a.a.a.a.b.d.a;

import android.widget.CheckBox;

public class e_2 {
    public static class b_2 {
        public CheckBox v;
    }
}
