package se.tv4.nordicplayer.analytics.nielsen;

import com.nielsen.app.sdk.IAppNotifier;

import app.util.CommonUtils;

import timber.log.Timber;

public final class NielsenNotifier implements IAppNotifier {
    @Override // com.nielsen.app.sdk.IAppNotifier
    public final void a(int i, long j, String str) {
        Timber.d(CommonUtils.appendTwoStrings(new StringBuilder("onAppSdkEvent ").append(j).append(" ").append(i), " ", str));
    }
}
