// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Trackable events, each with the name it has in tracking data and error messages. */
enum EventType {
    CONTENT_START("contentStart"), SLOT_START("slotStart"), EVENT_10("10"), EVENT_100("100"),
    CREATIVE_VIEW("creativeView"), START("start"), FIRST_QUARTILE("firstQuartile"), MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), PROGRESS("progress"), MUTE("mute"), UNMUTE("unmute"),
    PAUSE("pause"), REWIND("rewind"), RESUME("resume"), FULLSCREEN("fullscreen"), EXIT_FULLSCREEN("exitFullscreen"),
    EXPAND("expand"), COLLAPSE("collapse"), ACCEPT_INVITATION("acceptInvitation"), CLOSE("close"), SKIP("skip"),
    VIEWABLE("Viewable"), NOT_VIEWABLE("NotViewable"), VIEW_UNDETERMINED("ViewUndetermined"),
    IMPRESSION("impression"), ERROR("error"), INVENTORY("inventory"), CLICK_TRACKING("clickTracking"),
    REPORT("report"), CUSTOM("custom"), UNSUPPORTED("unsupported");

    public final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }
}
