// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** A condition on a playback property such as the playback position. */
final class PropertyCondition extends Condition {
}
