/*
 * Reads ad JSON and related values. The get...OrLog helpers wrap org.json lookups so that a
 * missing or mistyped field yields null or Integer.MIN_VALUE plus a warning (code 14, domain Core)
 * instead of an exception. parseTimeOffset turns clock strings into seconds, and
 * parseTrackingEvent maps event names to EventType values. Warnings go through one static
 * dispatcher, so they reach only listeners added to JsonUtil.logDispatcher.listeners.
 */
package com.velmenix.pulse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtil {
  public static final LogDispatcher logDispatcher = new LogDispatcher();
  
  // Parses "[[hh:]mm:]ss[.fff]" into seconds; NaN when it cannot be parsed.
  public static float parseTimeOffset(String offset) {
    if (offset == null)
      return Float.NaN; 
    // Splitting ":" yields an empty array, which returns NaN; an empty string yields one empty
    // part, whose parseFloat throws and so also returns NaN.
    String[] parts = offset.split(":");
    if (parts == null || parts.length == 0)
      return Float.NaN; 
    float seconds;
    int minutes;
    int hours;
    try {
      // Parts are read from the right, so extra leading parts are ignored: "4:5:6:7" gives 7 +
      // 6*60 + 5*3600 = 18367.
      seconds = parts.length > 0 && !Float.isNaN(Float.parseFloat(parts[parts.length - 1]))
          ? Float.parseFloat(parts[parts.length - 1]) : 0.0F;
      // Minutes and hours must pass both parseFloat and parseInt, so "1.5:00" throws in parseInt
      // and returns NaN; a part that parses to NaN counts as 0.
      minutes = parts.length >= 2 && !Float.isNaN(Float.parseFloat(parts[parts.length - 2]))
          ? Integer.parseInt(parts[parts.length - 2]) : 0;
      hours = parts.length >= 3 && !Float.isNaN(Float.parseFloat(parts[parts.length - 3]))
          ? Integer.parseInt(parts[parts.length - 3]) : 0;
    } catch (NumberFormatException numberFormatException) {
      return Float.NaN;
    } 
    // Example: "01:02:03.5" gives 3.5 + 2*60 + 1*3600 = 3723.5.
    return seconds + minutes * 60 + hours * 3600;
  }

  /**
   * Parameter order differs between these helpers: this one takes json first, the others take it
   * last.
   */
  public static String getStringOrLog(JSONObject json, String key, String warning) {
    try {
      return json.getString(key);
    } catch (JSONException e) {
      if (logDispatcher != null)
        logDispatcher.dispatch(
            new LogItem(LogItem.Source.AD, LogItem.Event.WARNING, 
              new Error("Core", 14, warning))); 
      return null;
    } 
  }

  public static int getIntOrLog(String key, String warning, JSONObject json) {
    try {
      return json.getInt(key);
    } catch (JSONException e) {
      if (logDispatcher != null)
        logDispatcher.dispatch(
            new LogItem(LogItem.Source.AD, LogItem.Event.WARNING, 
              new Error("Core", 14, warning))); 
      // Integer.MIN_VALUE is the missing-value result, so callers must test for it rather than for
      // 0.
      return Integer.MIN_VALUE;
    } 
  }

  /**
   * contentStart, slotStart, "10" and "100" must match exactly; every other name matches ignoring
   * case. A null name throws NullPointerException.
   */
  public static EventType parseTrackingEvent(String eventName) {
    if (eventName.equals("contentStart"))
      return EventType.CONTENT_START; 
    if (eventName.equals("slotStart"))
      return EventType.SLOT_START; 
    if (eventName.equals("10"))
      return EventType.EVENT_10; 
    if (eventName.equals("100"))
      return EventType.EVENT_100; 
    if (eventName.compareToIgnoreCase("creativeView") == 0)
      return EventType.CREATIVE_VIEW; 
    if (eventName.compareToIgnoreCase("start") == 0)
      return EventType.START; 
    if (eventName.compareToIgnoreCase("firstQuartile") == 0)
      return EventType.FIRST_QUARTILE; 
    if (eventName.compareToIgnoreCase("midpoint") == 0)
      return EventType.MIDPOINT; 
    if (eventName.compareToIgnoreCase("thirdQuartile") == 0)
      return EventType.THIRD_QUARTILE; 
    if (eventName.compareToIgnoreCase("complete") == 0)
      return EventType.COMPLETE; 
    if (eventName.compareToIgnoreCase("progress") == 0)
      return EventType.PROGRESS; 
    if (eventName.compareToIgnoreCase("mute") == 0)
      return EventType.MUTE; 
    if (eventName.compareToIgnoreCase("unmute") == 0)
      return EventType.UNMUTE; 
    if (eventName.compareToIgnoreCase("pause") == 0)
      return EventType.PAUSE; 
    if (eventName.compareToIgnoreCase("rewind") == 0)
      return EventType.REWIND; 
    if (eventName.compareToIgnoreCase("resume") == 0)
      return EventType.RESUME; 
    if (eventName.compareToIgnoreCase("fullscreen") == 0)
      return EventType.FULLSCREEN; 
    if (eventName.compareToIgnoreCase("exitFullscreen") == 0)
      return EventType.EXIT_FULLSCREEN; 
    if (eventName.compareToIgnoreCase("expand") == 0)
      return EventType.EXPAND; 
    if (eventName.compareToIgnoreCase("collapse") == 0)
      return EventType.COLLAPSE; 
    if (eventName.compareToIgnoreCase("acceptInvitation") == 0)
      return EventType.ACCEPT_INVITATION; 
    // The Linear variants share the type of their plain names, so acceptInvitationLinear and
    // acceptInvitation are indistinguishable afterwards.
    if (eventName.compareToIgnoreCase("acceptInvitationLinear") == 0)
      return EventType.ACCEPT_INVITATION; 
    if (eventName.compareToIgnoreCase("close") == 0)
      return EventType.CLOSE; 
    if (eventName.compareToIgnoreCase("closeLinear") == 0)
      return EventType.CLOSE; 
    if (eventName.compareToIgnoreCase("skip") == 0)
      return EventType.SKIP; 
    if (eventName.compareToIgnoreCase("Viewable") == 0)
      return EventType.VIEWABLE; 
    if (eventName.compareToIgnoreCase("NotViewable") == 0)
      return EventType.NOT_VIEWABLE; 
    if (eventName.compareToIgnoreCase("ViewUndetermined") == 0)
      return EventType.VIEW_UNDETERMINED; 
    // Any name not listed here maps to UNSUPPORTED rather than failing.
    return EventType.UNSUPPORTED;
  }

  public static JSONArray getArrayOrLog(String key, String warning, JSONObject json) {
    try {
      return json.getJSONArray(key);
    } catch (JSONException e) {
      if (logDispatcher != null)
        logDispatcher.dispatch(
            new LogItem(LogItem.Source.AD, LogItem.Event.WARNING, 
              new Error("Core", 14, warning))); 
      return null;
    } 
  }

  public static JSONObject getObjectOrLog(String key, String warning, JSONObject json) {
    try {
      return json.getJSONObject(key);
    } catch (JSONException e) {
      if (logDispatcher != null)
        logDispatcher.dispatch(
            new LogItem(LogItem.Source.AD, LogItem.Event.WARNING, 
              new Error("Core", 14, warning))); 
      return null;
    } 
  }

  public static JSONObject getObjectAtOrLog(JSONArray array, int index, String warning) {
    try {
      return array.getJSONObject(index);
    } catch (JSONException e) {
      if (logDispatcher != null)
        logDispatcher.dispatch(
            new LogItem(LogItem.Source.AD, LogItem.Event.WARNING, 
              new Error("Core", 14, warning))); 
      return null;
    } 
  }
}
