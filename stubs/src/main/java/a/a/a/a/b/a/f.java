// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// One row of the SDK's SDK list (obfuscated a.a.a.a.b.a.f): its SDK id.
package a.a.a.a.b.a;

public class f {
    public String a;
}
