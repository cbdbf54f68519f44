// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's screen-to-screen navigation callback (R8-merged under app.consent.*).
package app.consent;

public interface NavigationCallback {
    void handleNavigation(int destination);
}
