/*
 * Request subclass that EventTracker uses to send tracking URLs; it adds no behavior.
 */
package com.velmenix.pulse;

final class TrackerRequest extends Request {
  public TrackerRequest(LogDispatcher logDispatcher, LogItem.Source source) {
    super(logDispatcher, source);
  }
}
