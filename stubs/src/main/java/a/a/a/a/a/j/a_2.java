// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's consent snackbar (obfuscated a.a.a.a.a.j.a_2): whether its action has run.
package a.a.a.a.a.j;

public class a_2 {
    public boolean a_4;
}
