/*
 * Holds a pod's untyped ad list, null until assigned, and a session context created with the
 * instance and returned for tracking.
 */
package com.velmenix.pulse;

import java.util.ArrayList;

final class PulseAdPodContext implements Trackable {
    public final SessionContext context = new SessionContext();
    public ArrayList ads;

    public PulseAdPodContext() {
    }

    @Override
    public final SessionContext getContext() {
        return this.context;
    }
}
