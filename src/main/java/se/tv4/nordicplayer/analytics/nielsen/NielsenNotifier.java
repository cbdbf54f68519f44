/*
 * Logs each Nielsen app SDK event through Timber at debug level, with its three arguments
 * separated by spaces.
 */
package se.tv4.nordicplayer.analytics.nielsen;

import com.nielsen.app.sdk.IAppNotifier;

import timber.log.Timber;

public final class NielsenNotifier implements IAppNotifier {
    @Override // com.nielsen.app.sdk.IAppNotifier
    public final void onAppSdkEvent(long j, int i, String str) {
        Timber.d("onAppSdkEvent " + j + " " + i + " " + str);
    }
}
