// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's vendor list screen (obfuscated a.a.a.a.b.h.n): its view model.
package a.a.a.a.b.h;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

public class n extends Fragment {
    private final VendorListViewModel viewModel = new VendorListViewModel();

    public VendorListViewModel U0() {
        return viewModel;
    }

    /** The vendor list mode shown and the SDK the answers go to. */
    public static class VendorListViewModel {
        public OTPublishersHeadlessSDK f;
        public MutableLiveData<String> i = new MutableLiveData<>("general");

        /** Refreshes the list after a change. */
        public void k() {
            // The stand-in has no list on screen to redraw.
        }
    }
}
