// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's UI event (R8-merged under app.consent.*).
package app.consent.events;

/** A UI event of the consent screens: its type and, for consent changes, what changed. */
public class ConsentEvent {
    public final int type;
    public String identifier;
    public int consentStatus;
    public String consentType;

    public ConsentEvent(int type) {
        this.type = type;
    }
}
