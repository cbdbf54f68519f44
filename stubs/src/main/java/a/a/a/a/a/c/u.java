// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's LiveData helper (obfuscated a.a.a.a.a.c.u): the value a LiveData holds now.
package a.a.a.a.a.c;

import androidx.lifecycle.LiveData;

public final class u {
    private u() {
    }

    public static Object c(LiveData<?> data) {
        return data.getValue();
    }
}
