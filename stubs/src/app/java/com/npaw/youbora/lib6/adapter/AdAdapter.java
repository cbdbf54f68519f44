// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6.adapter;

/** The ad adapter: each ad is a view inside an ad break, with its length, playhead and position in the content. */
public abstract class AdAdapter<T> extends BaseAdapter<T> {
    public enum AdPosition { PRE, MID, POST, UNKNOWN }

    private boolean breakStarted;

    protected AdAdapter(T player) {
        super(player);
    }

    public Double getDuration() {
        return null;
    }

    public Double getPlayhead() {
        return null;
    }

    public AdPosition getPosition() {
        return AdPosition.UNKNOWN;
    }

    public void fireAdBreakStart() {
        if (!breakStarted) {
            breakStarted = true;
            report("break start");
        }
    }

    public void fireAdBreakStop() {
        if (breakStarted) {
            fireStop();
            breakStarted = false;
            report("break stop");
        }
    }

    public void fireClick() {
        report("click at " + getPlayhead() + " of " + getDuration() + " (" + getPosition() + ")");
    }

    @Override
    public void fireStop() {
        if (isStarted()) {
            report("ad " + getPosition() + ", " + getPlayhead() + " of " + getDuration() + " s");
        }
        super.fireStop();
    }
}
