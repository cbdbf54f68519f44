// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's TV key helper (obfuscated a.a.a.a.b.b.d).
package a.a.a.a.b.b;

import android.view.KeyEvent;

public final class d {
    private d() {
    }

    /** The key code once the key is released; -1 while it is pressed or without an event. */
    public static int a(int keyCode, KeyEvent event) {
        return event != null && event.getAction() == KeyEvent.ACTION_UP ? keyCode : -1;
    }
}
