/*
 * Carries an ad system name and an untyped break list for resolved ads, plus a session context
 * created with each instance and returned for tracking.
 */
package com.velmenix.pulse;

import java.util.ArrayList;

final class PulseAdContext implements Trackable {
    public final SessionContext context = new SessionContext();

    public String adSystem;

    public ArrayList breaks = new ArrayList();

    public PulseAdContext() {
    }

    @Override
    public final SessionContext getContext() {
        return this.context;
    }
}
