// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6.plugin;

import android.app.Activity;
import android.content.Context;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.adapter.AdAdapter;
import com.npaw.youbora.lib6.adapter.BaseAdapter;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

/** One reported view: its options and the content and ad adapters that follow the players. Sends nothing; it logs what it would report. */
public class Plugin {
    private final Options options;
    private final Context context;
    private Activity activity;
    private PlayerAdapter<?> adapter;
    private AdAdapter<?> adsAdapter;

    public Plugin(Options options, Context context) {
        this.options = options;
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Options getOptions() {
        return options;
    }

    public Context getContext() {
        return context;
    }

    public PlayerAdapter<?> getAdapter() {
        return adapter;
    }

    public AdAdapter<?> getAdsAdapter() {
        return adsAdapter;
    }

    /** Replaces (and stops) the content adapter. */
    public void setAdapter(PlayerAdapter<?> newAdapter) {
        removeAdapter();
        adapter = newAdapter;
        attach(newAdapter);
    }

    /** Replaces (and stops) the ad adapter. */
    public void setAdsAdapter(AdAdapter<?> newAdapter) {
        removeAdsAdapter();
        adsAdapter = newAdapter;
        attach(newAdapter);
    }

    public void removeAdapter() {
        if (adapter != null) {
            adapter.fireStop();
            adapter.setPlugin(null);
            adapter = null;
        }
    }

    public void removeAdsAdapter() {
        if (adsAdapter != null) {
            adsAdapter.fireStop();
            adsAdapter.setPlugin(null);
            adsAdapter = null;
        }
    }

    /** Opens the view before the player starts, with the options set so far. */
    public void fireInit() {
        YouboraLog.log(YouboraLog.Level.NOTICE, "init " + options.getValues());
    }

    private void attach(BaseAdapter<?> newAdapter) {
        if (newAdapter != null) {
            newAdapter.setPlugin(this);
        }
    }
}
