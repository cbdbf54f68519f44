/*
 * Runs one of three background jobs chosen by kind, with subject, argument and extra typed for
 * that job. Kind 0 creates a SessionLive and kind 1 a SessionVOD from the given properties, then
 * requests the URL with the session's timeout and the shared user agent. A
 * ManifestResponseListener of the same kind finishes the session and notifies the supplied
 * listener. Any other kind sends a tracking report through ReportsManager.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpRequest;
import com.velnodex.admanagement.util.YoLog;

public final class SessionTask implements Runnable
{
    public final int kind;
    public final Object subject;
    public final Object argument;
    public final Object extra;

    public SessionTask(int kind, Object subject, Object argument, Object extra) {
        this.kind = kind;
        this.subject = subject;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public void run()
    {
        switch(kind)
        {
            case 0:
            {
                Session.SessionProperties properties = (Session.SessionProperties) subject;
                String url = (String) argument;
                EventListener listener = (EventListener) extra;
                // The session exists before its request is sent, but it reaches the caller only
                // through the listener, after the response has been handled.
                Session session = new SessionLive(properties);
                YoLog.info("sdk init");
                HttpRequest request = new HttpRequest(session.properties.timeoutMs, url, Constant.USER_AGENT);
                HttpConnection.execute(request, new ManifestResponseListener(session, url, listener, session, 0));
                break;
            }
            case 1:
            {
                Session.SessionProperties properties = (Session.SessionProperties) subject;
                String url = (String) argument;
                EventListener listener = (EventListener) extra;
                SessionVOD sessionVOD = new SessionVOD(properties);
                YoLog.info("sdk init");
                HttpRequest request = new HttpRequest(sessionVOD.properties.timeoutMs, url, Constant.USER_AGENT);
                HttpConnection.execute(request, new ManifestResponseListener(sessionVOD, url, listener, sessionVOD, 1));
                break;
            }
            default:
            {
                ReportsManager reportsManager = (ReportsManager) subject;
                TrackingReport trackingReport = (TrackingReport) argument;
                ReportsManager.ReportingParams reportingParams = (ReportsManager.ReportingParams) extra;
                // A failure is logged and rethrown, so it still reaches whatever executes this
                // task.
                try {
                    reportsManager.sendReport(trackingReport, reportingParams);
                }
                catch (Exception e)
                {
                    YoLog.error("Unable to fire tracking Urls for report:" +
                                e.getMessage());
                    throw e;
                }
                break;
            }
        }
    }
}
