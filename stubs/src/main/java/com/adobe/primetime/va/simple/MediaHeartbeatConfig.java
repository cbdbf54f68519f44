// Stand-in for the Adobe Media SDK / MediaHeartbeat (not served by any registry here): only the members this app calls.
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String ovp;
    public String appVersion;
    public String playerName;
    public Boolean ssl;
    public Boolean debugLogging;
}
