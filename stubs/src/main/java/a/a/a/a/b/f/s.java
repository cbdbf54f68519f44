// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// One of the SDK's vendor list adapters (obfuscated a.a.a.a.b.f.s): its filter callback.
package a.a.a.a.b.f;

public class s {
    public static class a_2 {
        /** Applies the filter with the given id. */
        public void z(String id) {
            // The stand-in has no vendor list to filter.
        }
    }
}
