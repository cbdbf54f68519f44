/*
 * Passes each log item synchronously to every registered listener, in the order they were added.
 */
package com.velmenix.pulse;

import java.util.LinkedList;

final class LogDispatcher {

  public final LinkedList<LogListener> listeners = new LinkedList<>();

  public LogDispatcher() {}
  
  public final void dispatch(LogItem item) {
    for (LogListener callback : listeners) {
     callback.onLog(item);
    } 
  }
}
