// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's IAB vendor details host (obfuscated a.a.a.a.b.f.c_2): what its illustration details dialog is given.
package a.a.a.a.b.f;

public class c_2 {
    public Object d;
    public Object k;
    public Object l;
}
