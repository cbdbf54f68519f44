// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Presentation state of the player, as reported to the ad session. */
public enum PlayerState { NORMAL, FULLSCREEN, COLLAPSED, MINIMIZED }
