/*
 * Enum of three resolution states: NONE, HD and UHD.
 */
package fi.welnevik.domain;

public enum UhdState {
    NONE,
    HD,
    UHD
}
