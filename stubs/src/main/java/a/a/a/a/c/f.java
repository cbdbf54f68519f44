// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's SDK list layout binding (obfuscated a.a.a.a.c.f): its select-all switch.
package a.a.a.a.c;

import android.widget.CompoundButton;

public class f {
    public CompoundButton f;
}
