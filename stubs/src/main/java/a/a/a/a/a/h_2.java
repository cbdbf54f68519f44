// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's UI helper (obfuscated a.a.a.a.a.h_2): opens a link of the consent texts.
package a.a.a.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class h_2 {
    private h_2() {
    }

    /** Opens [url] in the browser; an empty url does nothing. */
    public static void j(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
