/*
 * Declares how adverts map positions to time offsets and read session properties.
 */
package com.velnodex.admanagement;

/**
 * {@hide}
 */
public interface AnalyticBroker {
    long getTimeOffset( long position, String advertId );
    Session.SessionProperties getSessionProperties();
}
