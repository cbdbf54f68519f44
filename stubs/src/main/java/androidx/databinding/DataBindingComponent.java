// Stand-in for the databinding-generated DataBindingComponent (not served by any registry here): only the members this app calls.
package androidx.databinding;

/** Generated per app by the databinding compiler; this app's bindings declare no binding adapters, so it is empty. */
public interface DataBindingComponent {
}
