// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.plugin.Plugin;

/** An adapter that follows one player and reports its view's start, stop and errors (logged; nothing is sent). */
public abstract class BaseAdapter<T> {
    private T player;
    private Plugin plugin;
    private boolean started;

    protected BaseAdapter(T player) {
        setPlayer(player);
    }

    public T getPlayer() {
        return player;
    }

    /** Follows another player; the old one is let go. */
    public void setPlayer(T newPlayer) {
        if (player != null) {
            unregisterListeners();
        }
        player = newPlayer;
        if (newPlayer != null) {
            registerListeners();
        }
    }

    protected void registerListeners() {
    }

    protected void unregisterListeners() {
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isStarted() {
        return started;
    }

    public void fireStart() {
        if (!started) {
            started = true;
            report("start");
        }
    }

    public void fireStop() {
        if (started) {
            started = false;
            report("stop");
        }
    }

    public void fireError(String code, String message, String metadata, Exception exception) {
        report("error " + code + ": " + message + (exception == null ? "" : " (" + exception + ")"));
    }

    protected void report(String event) {
        YouboraLog.log(YouboraLog.Level.DEBUG, getClass().getSimpleName() + " " + event);
    }
}
