// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's SDK list screen (obfuscated a.a.a.a.b.h.h_2): its view model.
package a.a.a.a.b.h;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class h_2 extends Fragment {
    private final SdkListViewModel viewModel = new SdkListViewModel();

    public SdkListViewModel R0() {
        return viewModel;
    }

    /** The SDK ids shown, the ids per group, the rows and the SDK the answers go to. */
    public static class SdkListViewModel {
        public List<String> n = new ArrayList<>();
        public Map<String, List<String>> o = new HashMap<>();
        public MutableLiveData<List<a.a.a.a.b.a.f>> r = new MutableLiveData<>(new ArrayList<>());
        public GroupLookup l = new GroupLookup();
        public OTPublishersHeadlessSDK d;

        /** Refreshes the list after a change. */
        public void g() {
            // The stand-in has no list on screen to redraw.
        }
    }

    /** Looks up the group an SDK id belongs to. */
    public static class GroupLookup {
        public Map<String, String> groups = new HashMap<>();

        public String c(String sdkId) {
            return groups.get(sdkId);
        }
    }
}
