// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// One entry of the SDK's filter list (obfuscated a.a.a.a.b.a.i_2): its id.
package a.a.a.a.b.a;

public class i_2 {
    public String a;
}
