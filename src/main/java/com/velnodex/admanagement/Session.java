/*
 * Tracks one playback session's state (playing, buffering, playhead) and turns player events and
 * playhead updates into ad tracking reports queued on a ReportsManager, plus event names passed to
 * analytic observers. handlePlayerEvent is the main entry: it dispatches each event to a playback
 * method, and those methods may call sendActionEvent or sendTrackingEvent. The current advert and
 * ad break are shared state, set through locked setters. sendActionEvent, sendPendingReport and
 * sendTimelineEvents do nothing without a current advert. Subclasses supply handlePlaybackStart.
 */
package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.internal.AnalyticPayload;
import com.velnodex.admanagement.util.YoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Session implements PlaybackEventHandler, PlaybackPolicy, AnalyticBroker
{
  public String sessionUrl;
  public String sessionToken;

  public AnalyticPayload analyticPayload;
  public int resultCode;
  public final ReportsManager reportsManager;

  public long playhead;
  public long previousPlayhead;
  /**
   * Playhead last written to the debug log; updatePlayhead uses it to log about once per 5000 ms,
   * and 0 means nothing has been logged yet.
   */
  public long lastReportedPlayhead;

  public boolean playing;
  public boolean buffering;
  public SessionResult sessionResult;
  public final List<AdBreak> adBreaks;
  public final List pendingBreaks;
  public final List pendingAdverts;
  public AdBreak adBreak;
  public Advert advert;
  /**
   * Upper bound in ms on the grace period in getTimeOffset; the constructor sets it to 11000.
   */
  public int seekTolerance;

  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final SessionProperties properties;

  public enum SessionResult
  {
    NOT_INITIALISED,
    INITIALISED,
    FAILED,
    NO_ANALYTICS,
    SESSION_TIMEOUT
  }

  /**
   * Enumeration to indicate type of stream
   */
  public enum PlaybackMode
  {
    NONE,        ///< None
    LIVE,        ///< Live content with no DVR buffer
    DVRLIVE,     ///< Live content with DVR buffer
    VOD,         ///< Video on demand
  }

  /**
   * Session constructor
   * 
   * @param properties used to apply custom configuration to session
   */
  public Session(SessionProperties properties)
  {
    this.analyticPayload = null;
    this.playhead = 0;
    this.previousPlayhead = 0;
    this.lastReportedPlayhead = 0;
    this.playing = false;
    this.buffering = false;
    this.sessionResult = SessionResult.NOT_INITIALISED;
    this.resultCode = 0;
    this.adBreaks = Collections.synchronizedList(new ArrayList());
    this.pendingBreaks = Collections.synchronizedList(new ArrayList());
    this.pendingAdverts = Collections.synchronizedList(new ArrayList());
    this.adBreak = null;
    this.advert = null;
    this.seekTolerance = 11000;

    // Defaults are replaced as a whole when properties is not null: every field is copied, zeros
    // and nulls included, so passing a new SessionProperties gives timeoutMs 0 rather than 5000.
    // trackingEnabled, initialSequence, retryCount and historicalBeaconsEnabled get no explicit
    // default, so with null they stay false or 0.
    SessionProperties sp = new SessionProperties();
    sp.timeoutMs = 5000;
    sp.readTimeoutMs = 5000;
    sp.proxyHost = "";
    sp.secure = false;
    sp.analyticsEnabled = true;
    sp.logEnabled = false;
    sp.startOffset = 0;
    sp.timeOffsetTolerance = 0;
  
    if(null != properties)
    {
      sp.timeoutMs               = properties.timeoutMs;
      sp.readTimeoutMs           = properties.readTimeoutMs;
      sp.proxyHost               = properties.proxyHost;
      sp.secure                  = properties.secure;
      sp.analyticsEnabled        = properties.analyticsEnabled;
      sp.logEnabled              = properties.logEnabled;
      sp.startOffset             = properties.startOffset;
      sp.timeOffsetTolerance     = properties.timeOffsetTolerance;
      sp.trackingEnabled         = properties.trackingEnabled;
      sp.initialSequence         = properties.initialSequence;
      sp.retryCount              = properties.retryCount;
      sp.historicalBeaconsEnabled = properties.historicalBeaconsEnabled;
    }
    
    // The session keeps this copy, so later changes to the caller's object are not seen;
    // ReportsManager receives the same copy.
    this.properties = sp;
    this.reportsManager = new ReportsManager(this.properties);
  }

  /**
   * Does nothing here; it is not final, so a subclass can override it.
   */
  public void onTimedMetadata(TimedMetadata timedMetadata)
  {
  }

  /**
   *
   * Get session properties
   *
   * @return properties
   */
  @Override
  public final SessionProperties getSessionProperties()
  {
    return this.properties;
  }

  /**
   * Add an analytic observer
   *
   * @param observer custom observer
   */
  public final void addAnalyticObserver(AnalyticEventObserver observer)
  {
    // A null observer is logged and ignored, so it never reaches the observer loops in
    // sendActionEvent and sendTimelineEvents.
    if (null != observer)
    {
      this.reportsManager.observers.add(observer);
    }
    else
    {
      YoLog.logChunkedMessage("addAnalyticObserver: observer was null");
    }
  }

  /**
  * Set the session result and its result code
  */
  public final void setSessionResult(int result, SessionResult sessionResult)
  {
    // Stores both values unconditionally; only INITIALISED is logged.
    // SessionDVRLive.handlePlaybackStart refuses to start unless this field is INITIALISED.
    this.sessionResult = sessionResult;

    this.resultCode = result;

    if(SessionResult.INITIALISED == sessionResult)
    {
      YoLog.logDebug("sessionStart");
    }

    return;
  }

  /**
   * getters to retrieve current ad break and advert if available, if no ad is currently playing
   * then null is returned
   */

  public final synchronized AdBreak getAdBreak()
  {
    return this.adBreak;
  }
  
  public final synchronized Advert getAdvert()
  {
    return this.advert;
  }

  public final synchronized void setAdBreak(AdBreak adBreak)
  {
    this.adBreak = adBreak;
  }

  public final synchronized void setAdvert(Advert advert)
  {
    this.advert = advert;
  }
  
  /**
   * A stall is recorded only while playing and not already buffering; in every other case it is
   * just logged at level 1 and the state is unchanged.
   */
  public synchronized void startBuffering()
  {
    if (this.playing && !this.buffering)
    {
      this.buffering = true;

      YoLog.logDebug("playbackEvent stall");
    }
    else
    {
      YoLog.logIfLevel(1, "Reporting STALL when already buffering");
    }
  }

  public synchronized void endBuffering()
  {
    if (this.buffering)
    {
      this.buffering = false;

      YoLog.logDebug("playbackEvent continue");
    }
    else
    {
      YoLog.logIfLevel(1, "Reporting CONTINUE when not buffering");
    }
  }

  /**
   * The pause action is sent only on a real change from playing to paused; sendActionEvent further
   * requires a viewed, non-filler advert.
   */
  public synchronized void pausePlayback()
  {
    if (this.playing)
    {
      this.playing = false;

      sendActionEvent("pause");
    }
    else
    {
      YoLog.logIfLevel(1, "Reporting PAUSE when already paused");
    }
  }

  public synchronized void resumePlayback()
  {
    if (!this.playing)
    {
      this.playing = true;

      sendActionEvent("resume");
    }
    else
    {
      YoLog.logIfLevel(1, "Reporting RESUME when already playing");
    }
  }

  /**
   * Sets the same flag as resumePlayback but sends no action event, only a debug log.
   */
  public final synchronized void startPlayback()
  {
    if (!this.playing)
    {
      this.playing = true;

      YoLog.logDebug("playbackEvent start");
    }
    else
    {
      YoLog.logIfLevel(1, "Reporting START when already playing");
    }
  }

  /**
   * Clears buffering too, so that after playback restarts a stall is accepted again. With a
   * current advert, its closeLinear report is queued if one exists. When not playing this does
   * nothing and logs nothing.
   */
  public final synchronized void stopPlayback()
  {
    if (this.playing)
    {
      this.playing = false;
      this.buffering = false;

      YoLog.logDebug("playbackEvent stop");
      
      if(null != this.advert)
      {
        TrackingReport tracker = this.advert.linearCreative.getTrackingReport("closeLinear");
        if(null != tracker)
        {
          sendTrackingEvent(tracker);
        }
      }
    }
  }

  /**
   * With no current advert the report goes out with offset 0 and a null asset URI and cache; the
   * attached playhead is the session's current one.
   */
  public final void sendTrackingEvent(TrackingReport report)
  {
    Advert current = getAdvert();
    long offset = 0;
    String assetUri = null;
    Map cache = null;

    if (null != current)
    {
      offset = current.offset;
      cache = Collections.unmodifiableMap(current.cache);
      assetUri = null != current.linearCreative ? current.linearCreative.assetUri : null;
    }

    YoLog.logDebug("trackingEvent " + report.event);

    ReportsManager.ReportingParams reportingParams = new ReportsManager.ReportingParams(this.playhead, offset, assetUri, cache);
    this.reportsManager.queueReport(report, reportingParams);
  }

  /**
   * Skip and rewind send their action before storing the new playhead, so that report carries the
   * playhead from before the jump. Only skip, rewind and seek use the playhead argument.
   */
  public void handlePlayerEvent(PlayerEvent event, long playhead)
  {
    YoLog.logIfLevel(1, "New player event: " + event + " at:" + playhead);

    switch (event)
    {
      case START:
        handlePlaybackStart();
        break;
      case PAUSE:
        pausePlayback();
        break;
      case RESUME:
        resumePlayback();
        break;
      case STOP:
        stopPlayback();
        break;
      case STALL:
        startBuffering();
        break;
      case CONTINUE:
        endBuffering();
        break;
      case ADVERT_SKIP:
        synchronized(this)
        {
          sendActionEvent("skip");
          this.playhead = playhead;
        }
        break;
      case ADVERT_REWIND:
        synchronized(this)
        {
          sendActionEvent("rewind");
          this.playhead = playhead;
        }
        break;
      case SEEK:
        synchronized(this)
        {
          YoLog.logDebug("playbackEvent seek " + playhead);
          this.playhead = playhead;
        }
        break;
      default :
        break;
    }

    YoLog.logIfLevel(1, "Playing: " + (this.playing ? true : false) + ", Buffering:" + (this.buffering ? true : false));
  }

  /**
   * Only the last ad break is checked, and only when its position matches the one resolved for
   * this playhead. Example: startTime 60000 and duration 30000 give adEnd 90000; with
   * timeOffsetTolerance 5000 the grace is min(5000, 11000) = 5000, so playhead 70000 or 93000
   * returns 90000, while 96000 is returned as is. With the default tolerance 0, only playheads
   * before adEnd move.
   */
  @Override
  public final long getTimeOffset(long playhead, String connectString)
  {
    if (this.adBreaks.size() > 0)
    {
      AdBreak inBreak = (AdBreak) this.adBreaks.get(this.adBreaks.size() - 1);

      if(inBreak.position.equalsIgnoreCase(AdBreak.resolvePosition(connectString, playhead, AdBreak.BreakType.LINEAR)))
      {
        long adEnd = inBreak.startTime + inBreak.duration;
        long grace = Math.min(this.properties.timeOffsetTolerance, this.seekTolerance);

        // use the end of the last break when the playhead is before it or within the grace period
        if(adEnd > playhead || (playhead-adEnd) < grace)
        {
          playhead = adEnd;
        }
      }
    }

    return playhead;
  }

  /**
   * Playback is stopped first so its closeLinear report is queued before the reports executor is
   * shut down; ExecutorService.shutdown still runs tasks already submitted but accepts no new
   * ones.
   */
  public synchronized void shutdown()
  {
    YoLog.logIfLevel(2, "Session shutdown");

    stopPlayback();
    if(null != reportsManager.executor)
    {
      reportsManager.executor.shutdown();
    }
    YoLog.logDebug("sessionEnd");
  }

  /**
   * Logs on the first call, when the playhead moves back, or after 5000 ms or more: with 10000
   * last logged, 12000 is silent, 15000 logs and 8000 logs. Both playhead fields update on every
   * call, logged or not.
   */
  public void updatePlayhead(long playhead)
  {
    if (this.lastReportedPlayhead == 0 || playhead < this.lastReportedPlayhead || (playhead - this.lastReportedPlayhead) >= 5000)
    {
      YoLog.logDebug("sdk playhead " + playhead);

      this.lastReportedPlayhead = playhead;
    }

    this.previousPlayhead = this.playhead;
    this.playhead = playhead;
  }

  /**
   * Called by handlePlayerEvent for START.
   */
  public abstract void handlePlaybackStart();

  /**
   * Needs a viewed, non-filler advert and a non-empty event name. The linear creative's report for
   * the event, if any, is queued as one merged report with the current playhead; checkEventType
   * and the observers run even when no report was found.
   */
  public final void sendActionEvent(String event)
  {
    if (null != this.advert )
    {
        if (this.advert.viewed && !this.advert.filler && false == TextUtils.isEmpty(event))
        {
          YoLog.logDebug("actionEvent " + event);

          ArrayList trackingReports = new ArrayList();
          LinearCreative linear = this.advert.linearCreative;

          TrackingReport linearReport = linear.getTrackingReport(event);

          if (null != linearReport)
          {
            trackingReports.add(linearReport);
          }

          List<NonLinearCreative> nonlinears = this.advert.nonLinearAds.nonLinearCreatives;
          
          for ( NonLinearCreative nonlinear : nonlinears)
          {
            // non-linear creatives add no action reports
          }

          List<TrackingReport> reports = Collections.unmodifiableList(trackingReports);
          ReportsManager.ReportingParams reportingParams = new ReportsManager.ReportingParams(this.playhead, this.advert.offset, linear.assetUri, Collections.unmodifiableMap(this.advert.cache));

          if(reports.isEmpty() == false)
          {
            // merge the URLs of all reports into a single report
            ArrayList urls = new ArrayList();
            for (TrackingReport report : reports)
            {
              urls.addAll(Collections.unmodifiableList(report.urls));
            }
            this.reportsManager.queueReport(new TrackingReport(urls), reportingParams);
          }
          
          this.reportsManager.checkEventType(event);

          // A CopyOnWriteArraySet iterates over a snapshot, so an observer added during the loop
          // is not called this time and no ConcurrentModificationException occurs.
          for (AnalyticEventObserver observer : (CopyOnWriteArraySet<AnalyticEventObserver>) this.reportsManager.observers)
          {
            observer.onEvent(event);
          }
        }
    }
  }

  /**
   * Moves the impressions report out of the advert and nulls the field, so each impressions report
   * assigned to an advert is queued at most once, and only after the advert is viewed.
   */
  public final void sendPendingReport()
  {
    if (null != this.advert )
    {
      if (this.advert.viewed)
      {
        // take a copy of the pending streaming report and clear it from the advert
        TrackingReport pendingReport = this.advert.impressions;
        TrackingReport streamingReport = null;

        if (null != pendingReport)
        {
          streamingReport = new TrackingReport(pendingReport);
          this.advert.impressions = null;
        }

        if(null != streamingReport)
        {
          ReportsManager.ReportingParams reportingParams = new ReportsManager.ReportingParams(this.playhead, this.advert.offset, this.advert.linearCreative.assetUri, Collections.unmodifiableMap(this.advert.cache));
          TrackingReport trackingReport = new TrackingReport(streamingReport);

          this.reportsManager.queueReport(trackingReport, reportingParams);
          streamingReport.urls.clear();
        }
      }
    }
  }

  /**
   * progressEvents maps a time in ms to an event name; each entry whose key is at most playhead +
   * 10 fires, so playhead 14995 fires key 15000 because 15005 >= 15000. The report carries
   * this.playhead, not the argument. Names containing progress reach observers as plain progress,
   * while the queued report uses the full name.
   */
  public final void sendTimelineEvents(long playhead)
  {
    if (null != this.advert )
    {
        if (this.advert.viewed && !this.advert.filler)
        {
          ReportsManager.ReportingParams reportingParams = new ReportsManager.ReportingParams(this.playhead, this.advert.offset, this.advert.linearCreative.assetUri, Collections.unmodifiableMap(this.advert.cache));
          ArrayList removalSchedule = new ArrayList();

          for (Map.Entry trackingEntry : Collections.unmodifiableMap(this.advert.progressEvents).entrySet())
          {
            if ((playhead + 10) >=  (int) (trackingEntry.getKey()))
            {
              YoLog.logIfLevel(8, "Tracking schedule entry retrieved: " + trackingEntry.getValue());

              removalSchedule.add(trackingEntry.getKey());

              TrackingReport linearReport = this.advert.linearCreative.getTrackingReport((String) trackingEntry.getValue());

              if (null != linearReport)
              {
                this.reportsManager.queueReport(linearReport, reportingParams);
              }
              String eventSimple =  ((String) trackingEntry.getValue()).contains("progress") ? "progress" : (String) trackingEntry.getValue();
              YoLog.logDebug("timelineEvent " + eventSimple);

              this.reportsManager.checkEventType(eventSimple);

              for (AnalyticEventObserver observer : (CopyOnWriteArraySet<AnalyticEventObserver>) this.reportsManager.observers)
              {
                observer.onEvent(eventSimple);
              }
            }
          }

          // Fired keys are removed after the loop rather than inside it, since changing the map
          // while iterating a view of it could fail; removal makes each entry fire once.
          removeTrackingSchedule(removalSchedule);
        }
    }
  }

  public final void removeTrackingSchedule(ArrayList trackingTemplate)
  {
    for (Integer event : (ArrayList<Integer>)trackingTemplate)
    {
      this.advert.progressEvents.remove(event);
    }
  }

  /**
   *
   * Session properties
   *
   */
  public static class SessionProperties
  {
    public int timeoutMs;
    public int readTimeoutMs;
    public String proxyHost;
    public boolean secure;
    public boolean analyticsEnabled;
    public boolean logEnabled;
    public int startOffset;
    public int timeOffsetTolerance;
    public boolean trackingEnabled;
    public int initialSequence;
    public int retryCount;
    public boolean historicalBeaconsEnabled;
  }
}
