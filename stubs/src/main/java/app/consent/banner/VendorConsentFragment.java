// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's vendor consent screen (R8-merged under app.consent.*): the members its consent switch uses.
package app.consent.banner;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.CompoundButton;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import org.json.JSONObject;

public class VendorConsentFragment extends Fragment {
    public OTPublishersHeadlessSDK otPublishersHeadlessSDK;
    public String vendorId;
    public CompoundButton consentSwitch;
    public JSONObject vendorData = new JSONObject();
    @Nullable
    public ConsentCallback eventListener;

    public void applySwitchOnColors(CompoundButton view) {
        view.setButtonTintList(ColorStateList.valueOf(Color.GREEN));
    }

    public void applySwitchOffColors(CompoundButton view) {
        view.setButtonTintList(ColorStateList.valueOf(Color.GRAY));
    }
}
