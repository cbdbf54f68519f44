// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's vendor list layout binding (obfuscated a.a.a.a.c.h_2): its select-all switch.
package a.a.a.a.c;

import android.widget.CompoundButton;

public class h_2 {
    public CompoundButton c;
}
