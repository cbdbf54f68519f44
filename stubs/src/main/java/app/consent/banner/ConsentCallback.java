// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's UI event listener (R8-merged under app.consent.*).
package app.consent.banner;

import app.consent.events.ConsentEvent;

public interface ConsentCallback {
    void onEvent(ConsentEvent event);
}
