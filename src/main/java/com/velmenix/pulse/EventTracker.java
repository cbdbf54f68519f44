/*
 * Sends an ad's ERROR tracking URLs at most once per tracker set, after substituting the error
 * code, passback index and a random cache-busting number into each URL. A repeat call for the same
 * set sends nothing and logs an illegal-operation error through this tracker's own dispatcher. The
 * response callback ignores both outcomes.
 */
package com.velmenix.pulse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

final class EventTracker {
  public final LogDispatcher logDispatcher = new LogDispatcher();

  public EventTracker() {}

  // Fires the ad's error trackers once, filling in the URL placeholders.
  public final void fireTrackers(TrackingError.PulseError error, final Ad ad, final int passbackIndex) {
    if (ad.context.getTrackers(EventType.ERROR) == null)
      return; 
    final TrackingError.PulseError tempError = (error == null) ? TrackingError.PulseError.UNDEFINED_ERROR : error;
    TrackerSet trackers = ad.context.getTrackers(EventType.ERROR);
    if (trackers != null) {
      // The fired flag lives on the TrackerSet, so the once-only rule holds for every caller that
      // reaches the same ad context.
      if (trackers.fired) {
        reportDuplicate(EventType.ERROR, ad);
        return;
      } 
      trackers.fired = true;
      // The clone keeps the additionalUrls appended below out of the stored list.
      ArrayList<URL> urls = (ArrayList<URL>)trackers.urls.clone();
      urls.addAll(trackers.additionalUrls);
      for (URL url : urls) {
        Request request = new TrackerRequest(logDispatcher, LogItem.Source.TRACKER);
        String urlString = url.toString();
        // Each placeholder is matched both raw and percent-encoded, so [PULSE_ERROR] and
        // %5BPULSE_ERROR%5D both become the error code.
        String errorReplacedUrlString = urlString.replaceAll("\\[PULSE_ERROR\\]|%5BPULSE_ERROR%5D", String.valueOf(tempError.code));
        String indexReplacedUrlString = errorReplacedUrlString.replaceAll("\\[PASSBACK_INDEX\\]|%5BPASSBACK_INDEX%5D", String.valueOf(passbackIndex));
        String cachebustingString = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
        String replacedUrlString = indexReplacedUrlString.replaceAll("\\[CACHEBUSTING\\]|%5BCACHEBUSTING%5D", cachebustingString);
        try {
          url = new URL(replacedUrlString);
        } catch (MalformedURLException e) {}
        request.send(url, 12.0F, new TrackerResponseCallback());
      } 
    } 
  }


  public final void reportDuplicate(EventType event, Trackable eventHolder) {
    Error error = new Error("Core", 8, 
        String.format("Cannot track event %s more than once on %s.", new Object[] { event.eventName, eventHolder.getClass()
            .getSimpleName() }));
    logDispatcher.dispatch(new LogItem(LogItem.Source.TRACKER, LogItem.Event.ILLEGAL_OPERATION, error));
  }
}
