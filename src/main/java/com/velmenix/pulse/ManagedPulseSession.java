/*
 * Declares a session type that implements the pulse session contract and two listener interfaces.
 * It nests a seven-value lifecycle state enum and a holder of three integer level constants.
 */
package com.velmenix.pulse;

final class ManagedPulseSession implements PulseSession, PauseInsertionPoint.Listener, ClickHandlerLambda.PulseSessionListener {

    public enum ManagedSessionState { ManagedSessionStateBeforeStart, ManagedSessionStateWaiting, ManagedSessionStateBeforeContentPlayback, ManagedSessionStateDuringContentPlayback, ManagedSessionStateDuringContentPause, ManagedSessionStateDuringAdBreak, ManagedSessionStateDone }

    public static final class SessionFlags {
        /**
         * VALUES holds the three level constants below, 1 through 3, in ascending order.
         */
        private static final int[] VALUES = new int[]{1, 2, 3};
        public static final int LEVEL_ONE = 1;
        public static final int LEVEL_TWO = 2;
        public static final int LEVEL_THREE = 3;

        protected SessionFlags() {
        }
    }
}
