/*
 * Turns the HTTP response to a session's first request into a session state, then notifies the
 * caller's listener. Kind 0 handles a live session: the body is parsed as an HLS master playlist
 * or as a DASH manifest, and an analytics URL found there starts a UrlPoller. Any other kind
 * handles a VOD session: AnalyticParser reads the body as VMAP data, whose host fields build the
 * playback URL and whose ad break lists are copied into the session. Every path calls
 * setSessionResult and then sends one event carrying sessionRef, on success or failure.
 */
package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.internal.AnalyticPayload;
import com.velnodex.admanagement.internal.DashManifestParser;
import com.velnodex.admanagement.internal.HlsManifestParser;
import com.velnodex.admanagement.internal.PlaylistPayload;
import com.velnodex.admanagement.internal.UrlPoller;
import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpResponse;
import com.velnodex.admanagement.util.YoLog;

import java.util.regex.Matcher;

public final class ManifestResponseListener implements EventListener
{
    /**
     * The request URL, which becomes the session URL whenever the response cannot give a better
     * one.
     */
    public final String url;
    public final EventListener listener;
    public final Session session;
    /**
     * The object the outgoing event carries; SessionTask passes the same object as session.
     */
    public final Session sessionRef;
    /**
     * Kind 0 expects session to be a SessionLive and any other value a SessionVOD; a mismatch
     * throws ClassCastException in handle.
     */
    public final int kind;

    public ManifestResponseListener(Session session, String url, EventListener listener, Session sessionRef, int kind) {
        this.kind = kind;
        this.session = session;
        this.url = url;
        this.sessionRef = sessionRef;
        this.listener = listener;
    }

    @Override
    public final void handle(Event pEvent)
    {
        Object payload = pEvent.payload;
        EventListener listener = this.listener;
        Session sessionRef = this.sessionRef;
        Session session = this.session;
        String url = this.url;
        switch (kind)
        {
            case 0:
            {
                SessionLive sessionLive = ((SessionLive)session);
                HttpResponse response = ((HttpResponse) payload);
                if(response.isSuccessful())
                {
                    // Decoded with the platform default charset; the first seven characters decide
                    // which parser runs below.
                    String manifest = new String(response.getContent());
                    PlaylistPayload playlist;
                    // An HLS master playlist starts with the #EXTM3U tag, anything else is treated as DASH
                    if ((manifest.length() >= 7) && "#EXTM3U".equalsIgnoreCase(manifest.substring(0, 7)))
                    {
                        YoLog.trace(64, "Processing HLS master manifest: " + url);
                        playlist = HlsManifestParser.parse(url, manifest);
                    }
                    else
                    {
                        YoLog.trace(64, "Processing DASH manifest: " + url);
                        playlist = DashManifestParser.parse(manifest.getBytes());
                    }

                    // A null result from either parser means the manifest could not be read; this
                    // gives code -20 and NO_ANALYTICS and keeps the request URL for playback.
                    if (playlist == null)
                    {
                        sessionLive.sessionUrl = url;
                        YoLog.warn("Manifest processing unsuccessful");
                        sessionLive.setSessionResult(-20, Session.SessionResult.NO_ANALYTICS);
                    }
                    else
                    {
                        String analyticsUrl = playlist.analyticsUrl;
                        // An empty analytics URL gives code 0 and a malformed one (toUrl returns
                        // null) gives code -3; both keep the request URL and mark NO_ANALYTICS.
                        if (TextUtils.isEmpty(analyticsUrl))
                        {
                            sessionLive.sessionUrl = url;
                            YoLog.error("Analytics URL not found in manifest payload");
                            YoLog.warn("Manifest processing unsuccessful");
                            sessionLive.setSessionResult(0, Session.SessionResult.NO_ANALYTICS);
                        }
                        else if (HttpConnection.toUrl(analyticsUrl) == null)
                        {
                            sessionLive.sessionUrl = url;
                            YoLog.error("Malformed analytics URL in manifest payload");
                            YoLog.warn("Manifest processing unsuccessful");
                            sessionLive.setSessionResult(-3, Session.SessionResult.NO_ANALYTICS);
                        }
                        else
                        {
                            // Only this branch takes the playback URL and stream info from the
                            // playlist and reaches INITIALISED.
                            sessionLive.analyticsUrl = analyticsUrl;
                            sessionLive.sessionUrl = playlist.playbackUrl;
                            sessionLive.streamInfo = playlist.streamInfo;
                            sessionLive.setSessionResult(0, Session.SessionResult.INITIALISED);
                            YoLog.trace(2, "Successful, url: " + sessionLive.sessionUrl);
                        }
                    }

                    // The poller is built only for an INITIALISED session with a non-null
                    // analytics URL; it dispatches through a DispatchingListener of kind 0 and
                    // uses the session's timeout.
                    Session.SessionResult result = sessionLive.sessionResult;
                    if (result == Session.SessionResult.INITIALISED)
                    {
                        String pollUrl = sessionLive.analyticsUrl;
                        if ((pollUrl != null) && (result == Session.SessionResult.INITIALISED))
                        {
                            sessionLive.analyticPoller = new UrlPoller(pollUrl, new DispatchingListener(sessionLive, 0), sessionLive.properties.timeoutMs);
                        }
                    }
                } else {
                    int statusCode = response.statusCode;
                    YoLog.error("Primary Url request failed: " + url + ", status: " + statusCode + ", error: " + response.errorCode);
                    // A non-zero transport error code wins over the HTTP status: error 0 with
                    // status 404 records 404, while a non-zero error code is recorded whatever the
                    // status.
                    int errCode = response.errorCode.getCode();
                    errCode = errCode != 0 ? errCode : statusCode;
                    sessionLive.setSessionResult(errCode, Session.SessionResult.FAILED);
                }
                // Sent after setSessionResult on every path, so the listener can read the
                // session's final result and URL.
                listener.handle(new Event<>(sessionRef));
                break;
            }
            default:
            {
                SessionVOD sessionVOD = ((SessionVOD)session);
                HttpResponse response = ((HttpResponse) payload);
                if(response.isSuccessful())
                {
                    // The VMAP data counts as usable only if it parsed, has a non-zero stream
                    // duration and has both host parts; otherwise the session gets NO_ANALYTICS.
                    AnalyticPayload parser = AnalyticParser.parse(response.getContent(), sessionVOD);
                    if((parser != null) && (parser.streamDuration != 0) && !TextUtils.isEmpty(parser.host) && !TextUtils.isEmpty(parser.hostDetail))
                    {
                        String hostScheme = "http://";
                        Matcher hostSchemeMatcher = SessionVOD.URL_SCHEME_PATTERN.matcher(url);

                        if (hostSchemeMatcher.find())
                        {
                            hostScheme = hostSchemeMatcher.group(1);
                        }
                        else
                        {
                            YoLog.warn("Unable to match scheme in primary Url, assuming: " + hostScheme);
                        }

                        sessionVOD.sessionUrl = (hostScheme + parser.host + parser.hostDetail);
                        // Linear breaks go to adBreaks, non-linear breaks to pendingBreaks and
                        // display adverts to pendingAdverts; addAll appends, so entries already in
                        // those lists stay.
                        sessionVOD.adBreaks.addAll(parser.linearAdBreaks);
                        sessionVOD.pendingBreaks.addAll(parser.nonLinearAdBreaks);
                        sessionVOD.pendingAdverts.addAll(parser.displayAdBreaks);
                        YoLog.trace(64, parser.summarize(true));
                        sessionVOD.setSessionResult(0, Session.SessionResult.INITIALISED);
                    }
                    else {
                        sessionVOD.sessionUrl = url;
                        String msg = String.format("Unable to parse VMAP data:%n - Stream duration:%s%n - Host node:%s%nHost suffix:%s",
                                (parser != null) ? parser.streamDuration : "null", (parser != null) ? parser.host : "null", (parser != null) ? parser.hostDetail : "null");
                        YoLog.trace(2, msg);
                        // A null parse gives code -20, while a parse that lacks duration or host
                        // parts gives code 0; both keep the request URL.
                        if (parser == null) {
                            sessionVOD.setSessionResult(-20, Session.SessionResult.NO_ANALYTICS);
                        } else {
                            sessionVOD.setSessionResult(0, Session.SessionResult.NO_ANALYTICS);
                        }
                    }
                } else {
                    int statusCode = response.statusCode;
                    YoLog.error("VMAP request failed, url: " + url + ", status: " + statusCode + ", error: " + response.errorCode);
                    int errCode = response.errorCode.getCode();
                    errCode = errCode != 0 ? errCode : statusCode;
                    sessionVOD.setSessionResult(errCode, Session.SessionResult.FAILED);
                }
                listener.handle(new Event<>(sessionRef));
                break;
            }

        }
    }
}
