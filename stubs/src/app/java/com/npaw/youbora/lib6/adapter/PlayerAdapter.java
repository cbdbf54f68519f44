// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6.adapter;

import java.util.Collections;
import java.util.Map;

/** The content adapter: besides the view it reports the app's own named events. */
public abstract class PlayerAdapter<T> extends BaseAdapter<T> {
    protected PlayerAdapter(T player) {
        super(player);
    }

    public void fireEvent(String eventName) {
        fireEvent(eventName, Collections.emptyMap());
    }

    public void fireEvent(String eventName, Map<String, String> dimensions) {
        report("event " + eventName + " " + dimensions);
    }
}
