// Stand-in for the Nielsen App SDK (not served by any registry here): only the members this app calls.
package com.nielsen.app.sdk;

import android.content.Context;
import android.util.Log;
import org.json.JSONObject;

/**
 * Keeps the measurement state of one player (channel, content metadata, playhead); nothing is sent to a
 * measurement server. Each call is logged.
 */
public class AppSdk {
    private static final String TAG = "NielsenAppSdk";

    private JSONObject channelInfo;
    private JSONObject metadata;
    private long playhead = -1;

    public AppSdk(Context context, JSONObject appInfo, IAppNotifier notifier) {
        Log.d(TAG, "init " + appInfo);
    }

    public void play(JSONObject channelInfo) {
        this.channelInfo = channelInfo;
        Log.d(TAG, "play " + channelInfo);
    }

    public void loadMetadata(JSONObject jsonMetadata) {
        metadata = jsonMetadata;
        Log.d(TAG, "loadMetadata " + jsonMetadata);
    }

    public void setPlayheadPosition(long playheadPosition) {
        playhead = playheadPosition;
    }

    public void stop() {
        Log.d(TAG, "stop at " + playhead + " " + metadata);
    }

    public void end() {
        Log.d(TAG, "end at " + playhead + " " + metadata);
        channelInfo = null;
        metadata = null;
        playhead = -1;
    }
}
