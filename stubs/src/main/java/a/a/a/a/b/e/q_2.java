// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's banner UI properties (obfuscated a.a.a.a.b.e.q_2): the policy link.
package a.a.a.a.b.e;

public class q_2 {
    public Link l = new Link();

    /** A link property: its url. */
    public static class Link {
        public String b_3;
    }
}
