// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
package com.onetrust.otpublishers.headless.Public;

import androidx.annotation.NonNull;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(@NonNull OTResponse response);

    void onFailure(@NonNull OTResponse response);
}
