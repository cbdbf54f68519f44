// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** When an insertion point applies: on a player event (DefaultCondition) or a playback property (PropertyCondition). */
class Condition {
    enum Type { ON_BEFORE_CONTENT, ON_CONTENT_END, ON_PAUSE, PLAYBACK_POSITION, PLAYBACK_TIME, TIME_SINCE_LINEAR }

    public Type type;
}
