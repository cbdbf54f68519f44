/*
 * Turns a session JSON string into a PulseAdContext. parseSession walks insertion points, their
 * slots and each slot's ad list, and builds AdGroup, PulseAdPodContext and Ad objects; the other
 * methods handle conditions, tracking URLs, impressions, creatives and per-ad settings read from
 * adInfo. Most malformed pieces are reported as warnings through the logger field and skipped, so
 * one bad ad, slot or condition drops only that piece. PulseException is thrown for invalid
 * session JSON, a missing tid, a missing or empty insertion point list, a session with no
 * surviving insertion point, and one passback check; parseSession catches the ones parseConditions
 * throws. Tracking URLs are registered on the context of whichever session, pod, ad or creative
 * the caller passes in, and the logger is the only state shared between methods.
 */
package com.velmenix.pulse;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SessionJsonParser {

  /**
   * Optional sink for warnings. Every dispatch in this class checks it for null first, so parsing
   * still works without it and just produces no warnings from this class. Several methods copy it
   * into a local before use.
   */
  public LogDispatcher logger;

  /**
   * Maps a condition name to its enum value. When event is true only event names are checked,
   * otherwise only property names, so "OnPause" with event false is rejected. Any unmatched name
   * logs a warning and returns null, which callers treat as a reason to skip the condition. A null
   * name would make the String switch throw NullPointerException, so callers check name for null
   * before calling.
   */
  public final Condition.Type parseConditionType(String name, boolean event) {
    if (event) {
      switch (name) {
        case "OnBeforeContent":
          return Condition.Type.ON_BEFORE_CONTENT;
        case "OnContentEnd":
          return Condition.Type.ON_CONTENT_END;
        case "OnPause":
          return Condition.Type.ON_PAUSE;
      }
    } else {
      switch (name) {
        case "PlaybackPosition":
          return Condition.Type.PLAYBACK_POSITION;
        case "PlaybackTime":
          return Condition.Type.PLAYBACK_TIME;
        case "TimeSinceLinear":
          return Condition.Type.TIME_SINCE_LINEAR;
      }
    }

    if (logger != null) {
      logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                             new Error("Core", 14, "Condition name is invalid.")));
    }

    return null;
  }

  /**
   * Builds the condition list from the "condition" array under json; root is used only in
   * messages. A missing or empty array throws, and parseSession turns that into a skipped
   * insertion point. Entries with a missing type, name, value or operator, or an unknown name, are
   * skipped with a warning. An operator that is present but is neither EQ nor GEQ throws instead,
   * abandoning the whole list.
   */
  public final ArrayList<Condition> parseConditions(JSONObject json, String root) throws PulseException {
    JSONArray conditionsNode =
        JsonUtil.getArrayOrLog("condition", String.format("%s has no conditions.", root), json);
    if (conditionsNode == null || conditionsNode.length() == 0) {
      throw new PulseException(14, String.format("%s condition list is empty.", root), 0);
    }

    ArrayList<Condition> conditions = new ArrayList<>();
    for (int i = 0; i < conditionsNode.length(); i++) {
      Condition condition = null;

      JSONObject conditionNode = JsonUtil.getObjectAtOrLog(conditionsNode, i,
                                                           "Condition list contains invalid value.");
      if (conditionNode == null) {
        continue;
      }

      // Type and name are both required; when either is missing the entry is skipped after the
      // warning JsonUtil was given.
      String type = JsonUtil.getStringOrLog(conditionNode, "type", "Condition has invalid type.");
      if (type == null) {
        continue;
      }

      String name = JsonUtil.getStringOrLog(conditionNode, "name", "Condition has invalid name.");
      if (name == null) {
        continue;
      }

      // EVENT conditions need only a known event name; no value or operator is read for them.
      if (type.equals("EVENT")) {
        DefaultCondition defaultCondition = new DefaultCondition();
        condition = defaultCondition;

        defaultCondition.type = parseConditionType(name, true);
        if (defaultCondition.type == null) {
          continue;
        }
      } else if (type.equals("PROPERTY")) {
        PropertyCondition propertyCondition = new PropertyCondition();
        condition = propertyCondition;

        propertyCondition.type = parseConditionType(name, false);
        if (propertyCondition.type == null) {
          continue;
        }

        String value =
            JsonUtil.getStringOrLog(conditionNode, "value", "Condition has invalid value.");
        // parseTimeOffset signals an unparseable value with NaN, and such entries are logged and
        // skipped.
        float time = JsonUtil.parseTimeOffset(value);
        if (Float.isNaN(time)) {
          if (logger != null) {
            logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                   new Error("Core", 14, "Condition has invalid value.")));
          }
          continue;
        }
        String operator =
            JsonUtil.getStringOrLog(conditionNode, "operator", "Condition has invalid operator.");
        if (operator == null) {
          continue;
        }
        // Unlike the other checks this one throws rather than skipping, so one such entry discards
        // every condition already collected for this root, and parseSession then skips the
        // insertion point.
        if (!(operator.equals("EQ") || operator.equals("GEQ"))) {
          throw new PulseException(14,
                                   String.format("Condition has invalid operator '%s'", operator), 0);
        }
      } else {
        if (logger != null) {
          logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                 new Error("Core", 14,
                                           String.format("Condition has invalid type '%s'.", type))));
        }
        continue;
      }

      // Both branches above skip on a null type and the final else always continues, so condition
      // is non-null here and every kept entry goes through the nested parse.
      if (condition.type != null) {
        try {
          parseConditions(conditionNode, "Condition");
        } catch (PulseException e) {
          // Nested conditions are optional.
        }
      }

      conditions.add(condition);
    }
    return conditions;
  }

  /**
   * Registers tracking URLs from json.trackingEvents.tracking on direct's context. A missing root
   * or list returns quietly after the JsonUtil warning. Each entry needs an event name and a URL
   * that java.net.URL accepts. Known names are added under their EventType; names that
   * parseTrackingEvent maps to CUSTOM are stored under an EventNameKey carrying the raw name, so
   * different custom names stay separate entries.
   */
  public final void parseTrackingEvents(JSONObject json, Trackable direct) {
    JSONObject trackingEventsNode =
        JsonUtil.getObjectOrLog("trackingEvents", "Trackable has no tracking events root.", json);
    if (trackingEventsNode == null) {
      return;
    }

    JSONArray trackingNodes =
        JsonUtil.getArrayOrLog("tracking", "Trackable events root has no tracking event list.",
                               trackingEventsNode);
    if (trackingNodes == null) {
      return;
    }

    for (int i = 0; i < trackingNodes.length(); i++) {
      JSONObject trackingNode =
          JsonUtil.getObjectAtOrLog(trackingNodes, i,
                                    "Trackable tracking events list contains invalid value.");
      String event = JsonUtil.getStringOrLog(trackingNode, "event", "Tracking event has no event name.");
      String urlString = JsonUtil.getStringOrLog(trackingNode, "value", "Tracking event has no URL.");
      if (urlString == null) {
        continue;
      }

      URL value;
      try {
        // A malformed URL is logged using the event name; String.format prints "null" when the
        // name is missing, and the entry is then skipped by the check below.
        value = new URL(urlString);
      } catch (MalformedURLException e) {
        if (logger != null) {
          logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                 new Error("Core", 14,
                                           String.format("%s event has malformed tracking URL.", event))));
        }
        value = null;
      }
      // The URL is parsed before the event name is checked, so an entry with a bad URL and no name
      // still produces the malformed-URL warning before being skipped.
      if (value == null || event == null) {
        continue;
      }

      EventType eventType = JsonUtil.parseTrackingEvent(event);
      if (eventType == EventType.CUSTOM) {
        EventNameKey key = new EventNameKey(EventType.CUSTOM);
        key.name = event;
        direct.getContext().addCustom(key, value, true);
      } else {
        direct.getContext().add(eventType, value, true);
      }
    }
  }

  /**
   * Returns null without a warning for a null string, and null with a warning when java.net.URL
   * rejects the string; parseResources uses it for resource and click-through URLs.
   */
  public final URL parseUrl(String string) {
    if (string != null) {
      try {
        return new URL(string);
      } catch (MalformedURLException e) {
        if (logger != null) {
          logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                 new Error("Core", 14, "Tracking event has malformed URL.")));
        }
      }
    }

    return null;
  }

  /**
   * Uses the same per-entry rules as parseTrackingEvents, but the list sits directly under
   * "nonLinearClickTracking" and entries go to direct.context. A missing key returns silently. If
   * the key exists but getJSONArray cannot read it as an array, the JSONException is logged once
   * by the outer catch and the method ends.
   */
  public final void parseNonLinearClickTracking(JSONObject json, NonLinearCreative direct) {
    LogDispatcher logger = this.logger;

    if (!json.has("nonLinearClickTracking")) return;

    try {
      JSONArray trackingNodes =
          json.getJSONArray("nonLinearClickTracking");

      if (trackingNodes.length() <= 0) {
        return;
      }

      for (int i = 0; i < trackingNodes.length(); i++) {
        JSONObject trackingNode = JsonUtil.getObjectAtOrLog(trackingNodes, i,
                                                             "NonLinearTrackable clickTracking events list contains invalid value.");

        String event = JsonUtil.getStringOrLog(trackingNode, "event", "NonLinearTrackable clickTracking event has no event name.");

        URL value = null;
        String urlStr = JsonUtil.getStringOrLog(trackingNode, "value", "NonLinearTrackable clickTracking event has no URL.");

        if (urlStr == null) {
          continue;
        }

        try {
          value = new URL(urlStr);
        } catch (MalformedURLException e) {
          if(logger != null) {
            logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                new Error("Core", 14, "NonLinearTrackable clickTracking event has malformed URL.")));
          }
        }

        if (value == null || event == null) {
          continue;
        }

        // Unknown event names fall back to CUSTOM and are keyed by their raw name, the same way
        // parseTrackingEvents stores them.
        EventType eventType = JsonUtil.parseTrackingEvent(event);

        if (eventType == EventType.CUSTOM) {
          EventNameKey key = new EventNameKey(EventType.CUSTOM);
          key.name = event;
          direct.context.addCustom(key, value, true);
        } else {
          direct.context.add(eventType, value, true);
        }
      }
    } catch (JSONException e) {
      if (logger != null) {
        logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                new Error("Core", 14, e.getMessage())));
      }
    }
  }

  /**
   * Returns a list holding at most one resource object. The keys are checked in the order
   * htmlResource, iframeResource, staticResource, and only the first one present is examined. A
   * resource is added only when its content exists or, for the two URL kinds, when parseUrl
   * accepts the URL. A JSONException from any getString or getJSONObject call is printed and the
   * list built so far, possibly empty, is returned.
   */
  public final ArrayList<Object> parseResources(JSONObject nonLinearJSon, boolean isNonLinear) {

    ArrayList<Object> resources = new ArrayList<>();
    StaticResource staticResource;
    HTMLResource htmlResource;
    IFrameResource iFrameResource;
    URL resource;

    try {
      if(nonLinearJSon.has("htmlResource")) {
        JSONObject htmlResourceJSon = nonLinearJSon.getJSONObject("htmlResource");
        String htmlResourceContent = htmlResourceJSon.getString("value");
        if(htmlResourceContent != null) {
          htmlResource = new HTMLResource();
          resources.add(htmlResource);
        }
      } else if(nonLinearJSon.has("iframeResource")) {
        resource = parseUrl(nonLinearJSon.getString("iframeResource"));

        if(resource != null) {
          iFrameResource = new IFrameResource();
          resources.add(iFrameResource);
        }
      } else if(nonLinearJSon.has("staticResource")) {
        JSONObject staticJSon = nonLinearJSon.getJSONObject("staticResource");

        String creativeType = null;
        if(staticJSon.has("creativeType")) {
          creativeType = staticJSon.getString("creativeType");
        }

        resource = staticJSon.has("value") ? parseUrl(staticJSon.getString("value")) : null;
        // If either click-through key exists, isNonLinear picks which one is read; when only the
        // other key is present, getString throws and the catch returns before the static resource
        // is added.
        if(nonLinearJSon.has("nonLinearClickThrough") || nonLinearJSon.has("companionClickThrough")) {
          String clickUrl = isNonLinear ? nonLinearJSon.getString("nonLinearClickThrough") :
              nonLinearJSon.getString("companionClickThrough");

          parseUrl(clickUrl);
        }

        if(resource != null) {
          staticResource = new StaticResource();
          resources.add(staticResource);
        }
      }
    } catch(JSONException ex) {
      ex.printStackTrace();
    }

    return resources;
  }

  /**
   * Builds one Ad from an ad node holding "inLine" or "wrapper", with inLine checked first. The
   * node needs an id, an adInfo reached through getAdInfo, a non-empty impression list, an error
   * URL and a creatives root, and null is returned as soon as one is missing. A missing or unknown
   * adInfo format instead hands the outer node to parseUnsupportedAd. Creatives are then parsed
   * one by one, a failure dropping only that creative, and adInfo settings are applied last.
   */
  public final Ad parseInlineAd(JSONObject adNode) {
    Ad ad = new Ad();

    String id = JsonUtil.getStringOrLog(adNode, "id", "Ad has no id.");
    if (id == null) {
      return null;
    }

    JSONObject inlineNode = adNode.optJSONObject("inLine");
    boolean wrapper;
    LogDispatcher logger = this.logger;
    // Wrapper ads must carry a vastadTagURI that java.net.URL accepts; it becomes ad.wrapperUrl,
    // and a missing or malformed one returns null.
    if (inlineNode == null) {
      inlineNode = JsonUtil.getObjectOrLog("wrapper", "Ad is neither inline nor wrapper.", adNode);
      if (inlineNode == null) {
        return null;
      }

      wrapper = true;
      String vastTag = JsonUtil.getStringOrLog(inlineNode, "vastadTagURI", "Wrapper has no VAST URL.");
      if (vastTag == null) {
        return null;
      }

      URL temp = null;
      try {
        temp = new URL(vastTag);
      } catch (MalformedURLException e) {
        if (logger != null) {
          logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                 new Error("Core", 14, "Wrapper has malformed VAST URL.")));
        }
        return null;
      }
      ad.wrapperUrl = temp;
    } else {
      wrapper = false;
    }

    String adSystem = inlineNode.optString("adTitle");

    JSONObject adInfoNode = getAdInfo(inlineNode);
    if (adInfoNode == null) {
      return null;
    }

    String entityType =
        JsonUtil.getStringOrLog(adInfoNode, "format", "adInfo has no format.");
    Ad.Type type = null;
    // Only the listed format strings map to a supported type: "overlay_video" gives VIDEO_OVERLAY,
    // any unlisted string gives UNKNOWN, and an absent format leaves type null.
    if (entityType != null) {
      switch (entityType) {
        case "inventory":
          type = Ad.Type.INVENTORY;
          break;
        case "overlay_imageset":
          type = Ad.Type.IMAGESET_OVERLAY;
          break;
        case "overlay_splash":
          type = Ad.Type.SPLASH_OVERLAY;
          break;
        case "overlay_standard":
          type = Ad.Type.STANDARD_OVERLAY;
          break;
        case "overlay_video":
          type = Ad.Type.VIDEO_OVERLAY;
          break;
        case "splash_standard":
          type = Ad.Type.STANDARD_SPLASH;
          break;
        case "spot_standard":
          type = Ad.Type.STANDARD_SPOT;
          break;
        default:
          type = Ad.Type.UNKNOWN;
          break;
      }
    }
    ad.type = type;

    if (type == null || type == Ad.Type.UNKNOWN) {
      // Unsupported formats become an inventory ad that only carries error tracking.
      return parseUnsupportedAd(adNode);
    }

    // Impressions and the error URL are required for every supported type. They are added to the
    // ad's context before any creative is read, but the whole ad is dropped if a later required
    // check returns null.
    ArrayList<URL> impressions = parseImpressions(inlineNode);
    if (impressions.size() == 0) {
      return null;
    }
    for (URL impression : impressions) {
      ad.context.add(EventType.IMPRESSION, impression, true);
    }

    URL error = parseErrorUrl(inlineNode);
    if (error == null) {
      return null;
    }
    ad.context.add(EventType.ERROR, error, true);

    JSONObject creativesNode =
        JsonUtil.getObjectOrLog("creatives", "Inline/wrapper has no no creatives.", inlineNode);
    if (creativesNode == null) {
      return null;
    }

    JSONArray creativeNodes =
        JsonUtil.getArrayOrLog("creative", "Inline/wrapper creative list is empty.",
                               creativesNode);
    // A missing creative list is tolerated here; the check after the loop then returns null for
    // inline ads and keeps wrapper ads.
    if (creativeNodes != null) {
      for (int i = 0; i < creativeNodes.length(); i++) {
        JSONObject creativeNode =
            JsonUtil.getObjectAtOrLog(creativeNodes, i,
                                      "Inline/wrapper creative list contains invalid value.");
        if (creativeNode == null) {
          continue;
        }

        int sequence = 0;
        String creativeId = creativeNode.optString("id");

        ArrayList<BaseCreative> creatives = new ArrayList<>();

        JSONObject linearNode = creativeNode.optJSONObject("linear");
        JSONObject nonLinearNode = creativeNode.optJSONObject("nonLinearAds");
        JSONObject compionNode = creativeNode.optJSONObject("companionAds");

        // Only one kind is read per creative node, in the order linear, nonLinearAds,
        // companionAds, so a node holding several kinds uses the first one found.
        if (linearNode != null) {
          ArrayList<MediaFile> mediaFiles = new ArrayList<>();

          LinearCreative linearCreative;
          float duration = 0.0f;
          // Wrapper linear creatives skip the duration and media file checks, so they keep
          // duration 0 and an empty media list.
          if (!wrapper) {
            String rawDuration = JsonUtil.getStringOrLog(linearNode, "duration", "Linear creative has no duration.");
            if (rawDuration == null) {
              continue;
            }

            duration = JsonUtil.parseTimeOffset(rawDuration);
            if (Float.isNaN(duration)) {
              if (logger != null) {
                logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                       new Error("Core", 14, "Linear creative has invalid duration.")));
              }
              continue;
            }

            JSONObject mediaFilesNode =
                JsonUtil.getObjectOrLog("mediaFiles", "Linear creative has no media files root.",
                                        linearNode);
            if (mediaFilesNode == null) {
              continue;
            }

            JSONArray mediaFileNodes =
                JsonUtil.getArrayOrLog("mediaFile", "Linear creative has no media files list.",
                                       mediaFilesNode);
            if (mediaFileNodes == null) {
              continue;
            }

            // Each media file needs width, height and bitrate, a delivery of streaming or
            // progressive, a URI and a MIME type; the code treats Integer.MIN_VALUE from
            // getIntOrLog as a missing number. A failing file is dropped without affecting its
            // siblings.
            for (int j = 0; j < mediaFileNodes.length(); j++) {
              JSONObject mediaFileNode =
                  JsonUtil.getObjectAtOrLog(
                      mediaFileNodes, j,
                      "Linear creative media files list contains invalid value.");
              if (mediaFileNode == null) {
                continue;
              }

              MediaFile mediaFile = new MediaFile();

              int width = JsonUtil.getIntOrLog("width", "Media file has no width.", mediaFileNode);
              if (width == Integer.MIN_VALUE) {
                continue;
              }

              int height = JsonUtil.getIntOrLog("height", "Media file has no height.", mediaFileNode);
              if (height == Integer.MIN_VALUE) {
                continue;
              }

              int bitrate = JsonUtil.getIntOrLog("bitrate", "Media file has no bitrate.",
                                                 mediaFileNode);
              if (bitrate == Integer.MIN_VALUE) {
                continue;
              }

              String delivery = JsonUtil.getStringOrLog(mediaFileNode, "delivery", "Media file has no delivery method.");
              if (delivery == null) {
                continue;
              }

              if (!(delivery.equals("streaming") || delivery.equals("progressive"))) {
                if (logger != null) {
                  logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                         new Error("Core", 14, "Media file has invalid delivery method.")));
                }
                continue;
              }

              String urlString = JsonUtil.getStringOrLog(mediaFileNode, "value", "Media file has no URL.");
              if (urlString == null) {
                continue;
              }

              try {
                // java.net.URI accepts relative references, so this check is looser than the URL
                // checks used for tracking; only a syntax error rejects the file.
                mediaFile.uri = new URI(urlString);
              } catch (URISyntaxException e) {
                if (logger != null) {
                  logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                         new Error("Core", 14, "Media file has malformed URL.")));
                }
                continue;
              }

              String mimeType =
                  JsonUtil.getStringOrLog(mediaFileNode, "type", "Media file has no MIME-type.");
              if (mimeType == null) {
                continue;
              }

              // The remaining fields are filled only after every check passes, and a rejected
              // MediaFile is discarded rather than added.
              mediaFile.width = width;
              mediaFile.height = height;
              mediaFile.bitRate = bitrate;
              mediaFile.delivery = delivery;
              mediaFile.mimeType = mimeType;
              mediaFiles.add(mediaFile);
            }

            // An inline linear creative with no surviving media file is dropped entirely.
            if (mediaFiles.size() == 0) {
              if (logger != null) {
                logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                       new Error("Core", 14, "Linear creative has no media file.")));
              }
              continue;
            }
          }

          JSONObject videoClicksNode = linearNode.optJSONObject("videoClicks");
          // A bad or missing click-through is logged but does not drop the creative. A null value
          // lands in the same catch, because java.net.URL throws MalformedURLException for a null
          // string.
          if (videoClicksNode != null && !wrapper) {
            try {
              JSONObject clickThroughNode = JsonUtil.getObjectOrLog("clickThrough", "Linear creative has no clickthrough.", videoClicksNode);
              if (clickThroughNode != null) {
                new URL(
                    JsonUtil.getStringOrLog(clickThroughNode, "value", "Linear creative has " +
                        "no clickthrough URL."));
              }
            } catch (MalformedURLException e) {
              if (logger != null) {
                logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                    new Error("Core", 14, e.getMessage())));
              }
            }

          }

          linearCreative = new LinearCreative();
          linearCreative.mediaFiles = mediaFiles;
          linearCreative.duration = duration;

          // Click tracking is read for wrapper and inline ads alike. Each valid URL becomes a
          // CLICK_TRACKING entry on the creative's own context, and malformed ones are logged with
          // the raw string and skipped.
          if (videoClicksNode != null) {
            JSONArray clickTrackingNodes = JsonUtil.getArrayOrLog("clickTracking", "Linear creative has no "
                + "click tracking.", videoClicksNode);
            if (clickTrackingNodes != null) {
              for (int j = 0; j < clickTrackingNodes.length(); j++) {
                JSONObject clickTrackingNode = JsonUtil.getObjectAtOrLog(clickTrackingNodes, j,
                    "Click tracking list contains invalid value.");
                if (clickTrackingNode != null) {
                  String urlString = JsonUtil.getStringOrLog(clickTrackingNode, "value", "Click tracking "
                      + "item has no URL.");
                  if (urlString != null) {
                    URL url = null;
                    try {
                      url = new URL(urlString);
                    } catch (MalformedURLException e) {
                      if (logger != null) {
                        logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                            new Error("Core", 14, "Could not parse click tracking " +
                            "URL: " + urlString)));
                      }
                    }

                    if (url != null) {
                      linearCreative.context.add(EventType.CLICK_TRACKING, url, true);
                    }
                  }
                }
              }
            }
          }

          if(linearCreative != null) {
            // Tracking events for a linear creative come from the linear node's own trackingEvents
            // root.
            parseTrackingEvents(linearNode, linearCreative);
            int currentSequence = creativeNode.optInt("sequence", 0);
            creatives.add(linearCreative);
          }
        } else if (nonLinearNode != null) {
          try {
            // getJSONArray throws when "nonLinear" is absent or unreadable as an array. The catch
            // below logs it, and nonlinear creatives already added for this node are kept because
            // the creatives list lives outside the try.
            JSONArray nonLinearArray = nonLinearNode.getJSONArray("nonLinear");
            for (int j = 0; j < nonLinearArray.length(); j++) {
              JSONObject nonLinearConfig = nonLinearArray.getJSONObject(j);

              NonLinearCreative nonLinearCreative;
              // minSuggestedDuration is optional, but when present it must parse to a non-NaN time
              // offset, otherwise this nonlinear entry is skipped.
              if (nonLinearConfig.has("minSuggestedDuration")) {
                String rawDuration =
                    JsonUtil.getStringOrLog(nonLinearConfig, "minSuggestedDuration", "nonLinear " +
                        "creative has no duration.");

                if (rawDuration == null) {
                  continue;
                }

                if (Float.isNaN(JsonUtil.parseTimeOffset(rawDuration))) {
                  if (logger != null) {
                    logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                        new Error("Core", 14, "nonLinear creative has invalid duration.")));
                  }
                  continue;
                }
              }

              // Height and width are required for each nonlinear entry; a missing one skips only
              // that entry.
              int height = JsonUtil.getIntOrLog("height","nonLinearJson has no height",nonLinearConfig);
              if (height == Integer.MIN_VALUE) {
                continue;
              }

              int width = JsonUtil.getIntOrLog("width","nonLinearJson has no width",nonLinearConfig);
              if (width == Integer.MIN_VALUE) {
                continue;
              }

              nonLinearCreative = new NonLinearCreative();

              parseResources(nonLinearConfig, true);

              // Tracking events are read from the nonLinearAds container, not from each entry, so
              // every entry in the array receives the same container-level events; click tracking
              // comes from the entry itself.
              parseTrackingEvents(nonLinearNode, nonLinearCreative);
              parseNonLinearClickTracking(nonLinearConfig, nonLinearCreative);
              sequence = creativeNode.optInt("sequence", 0);
              creatives.add(nonLinearCreative);
            }
          } catch (JSONException e) {
            if (logger != null) {
              logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                  new Error("Core", 14, e.getMessage())));
            }
          }
        } else if (compionNode != null) {
          try {
            // An empty companion array is only logged, and the creative node then contributes
            // nothing.
            JSONArray companionArray = compionNode.getJSONArray("companion");
            if (companionArray.length() == 0) {
              if (logger != null) {
                logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                    new Error("Core", 14, "Creative has empty companion array.")));
              }
            } else {
              for (int j = 0; j < companionArray.length(); j++) {

                JSONObject companionJSon = companionArray.getJSONObject(j);

                // A missing id leaves companionId non-null, so the companion is still built; it
                // becomes null only when the id key exists but getStringOrLog cannot read it, and
                // then the companion is skipped.
                String companionId = "";
                if(companionJSon.has("id")) {
                  companionId = JsonUtil.getStringOrLog(companionJSon, "id","companionJSon has no id");
                }

                CompanionCreative companionCreative;

                int height = JsonUtil.getIntOrLog("height","companionJSon has no height",companionJSon);

                if (height == Integer.MIN_VALUE) {
                  continue;
                }

                int width = JsonUtil.getIntOrLog("width","companionJSon has no width",companionJSon);

                if (width == Integer.MIN_VALUE) {
                  continue;
                }

                if (companionId != null) {
                  companionCreative = new CompanionCreative();
                  // The id is stored as content and later matched against adInfo.companions to
                  // decide whether the companion is attached to the ad.
                  companionCreative.content = companionId;

                  parseResources(companionJSon, false);
                } else {
                  continue;
                }

                parseTrackingEvents(companionJSon, companionCreative);
                sequence = creativeNode.optInt("sequence", 0);
                creatives.add(companionCreative);
              }

            }
          } catch (JSONException e) {
            if (logger != null) {
              logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                  new Error("Core", 14, e.getMessage())));
            }
          }
        } else {
          // A creative node with none of the three kinds is logged and contributes nothing.
          if (logger != null) {
            logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                   new Error("Core", 14, "Creative has unknown type.")));
          }

          creatives = new ArrayList<>();
        }

        // Second pass over this node's creatives. Linear ones are checked against the adInfo skip
        // settings and go into ad.creatives, nonlinear ones go into ad.creatives unchanged, and
        // companions are matched against adInfo.companions and are never added to ad.creatives.
        for (BaseCreative base : creatives) {
          boolean valid = false;
          if (base instanceof LinearCreative) {
            LinearCreative linearCreative = (LinearCreative)base;
            long lastImpression = adInfoNode.optLong("lastImpression", 0);
            long lastCompletion = adInfoNode.optLong("lastCompletion", lastImpression);
            JsonUtil.parseTimeOffset(adInfoNode.optString("skipReset", "0"));
            // Both spellings of the skip offset key are accepted.
            String skipTime = adInfoNode.optString("skipoffset", null);
            if (skipTime == null) {
              skipTime = adInfoNode.optString("skipOffset", "0%");
            }
            // Worked values: "25%" gives skipValue 25 with skipTracking true, "x%" fails
            // Float.parseFloat and gives 0 with skipTracking false, and a string without a percent
            // sign goes through parseTimeOffset, setting skipTracking only when the result is not
            // NaN.
            double skipValue = 0.0;
            boolean skipTracking = false;
            if (skipTime.endsWith("%")) {
              try {
                Float dValue = Float.parseFloat(skipTime.replace("%", ""));
                skipValue = dValue;
                skipTracking = true;
              } catch (NumberFormatException e) {
                skipValue = 0.0;
                skipTracking = false;
              }
            } else {
              float ts = JsonUtil.parseTimeOffset(skipTime);
              if (!Float.isNaN(ts)) {
                skipValue = ts;
                skipTracking = true;
              }
            }

            // Only always, after_first_impression and never are accepted silently; any other mode
            // is logged, and the creative is still kept.
            String skipCloseMode =
                adInfoNode.optString("showSkipButton", null);
            if (skipCloseMode != null) {
              switch (skipCloseMode) {
                case "always":
                case "after_first_impression":
                case "never":
                  break;
                default:
                  if (logger != null) {
                    logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                                           new Error("Core", 14,
                                                     String.format("Linear creative has unknown skip button mode '%s'.",
                                                                   skipCloseMode))));
                  }
                  break;
              }
            }
          } else if (base instanceof CompanionCreative) {
            CompanionCreative companion = (CompanionCreative)base;
            try {
              // A missing companions object or companion list throws JSONException, which is
              // logged and leaves this companion unattached.
              JSONObject companionsNode = adInfoNode.getJSONObject("companions");
              JSONArray companions = companionsNode.getJSONArray("companion");
              if (companions.length() != 0) {
                String uniqueID = null;
                String zone = null;

                for (int j = 0; j < companions.length(); j++) {
                  if(companions.getJSONObject(j).has("id")) {
                    uniqueID = JsonUtil.getStringOrLog(companions.getJSONObject(j), "id", "companionAdInfo has " +
                        "no identifier");
                  }

                  if (!companion.content.equals(uniqueID)) {
                    // we dont care about companions without the content we requested
                    continue;
                  }

                  if(companions.getJSONObject(j).has("customaid")) {
                    String customaid = JsonUtil.getStringOrLog(companions.getJSONObject(j),
                        "customaid", "companionAdInfo has" +
                            " no customaid");
                  }

                  JSONObject companionJson = companions.getJSONObject(j);
                  // A matching entry also needs a zone. Without one the search moves on to later
                  // entries, and the first match with a readable zone attaches the companion once
                  // and stops the loop.
                  if (!companionJson.has("zone")) {
                    continue;
                  }

                  zone = JsonUtil.getStringOrLog(companions.getJSONObject(j), "zone",
                      "companionAdInfo has no zone");

                  if (zone == null) {
                    continue;
                  }

                  ad.companions.add(companion);

                  break;
                }
              }

            } catch (JSONException e) {
              if (logger != null) {
                logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                    new Error("Core", 14, e.getMessage())));
              }
            }

            // Companions are kept apart from the ad's main creatives.
            valid = true;
          }

          if (!valid) {
            ad.creatives.add(base);
          }
        }
      }
    }

    // Companions do not count here, so an inline ad whose creatives are all companions, or were
    // all dropped, returns null; wrapper ads are kept even with no creatives.
    if (!wrapper && ad.creatives.size() == 0) {
      return null;
    }

    // applyAdSettings runs before preload is forced on, so requestType "lazy" leaves preload false
    // only on wrapper ads, and inline ads always end with preload true.
    applyAdSettings(ad, adInfoNode);
    if (!wrapper) {
      ad.preload = true;
    }

    return ad;
  }

  /**
   * Reads adParameters.value, which holds JSON text rather than a nested object, parses that text,
   * and returns its non-empty "ad" array of inner ad nodes. Every failure, from a missing root to
   * malformed JSON or an empty list, returns null, and parseSession treats null as a reason to
   * stop resolving the ad.
   */
  public final JSONArray parseAdParameters(JSONObject valueNode) {
    LogDispatcher logger = this.logger;
    JSONObject adParametersRoot = JsonUtil.getObjectOrLog("adParameters", "Linear/nonlinear has no adParameters.",
        valueNode);
    if (adParametersRoot == null) {
      return null;
    }

    String adParametersValue = JsonUtil.getStringOrLog(adParametersRoot, "value", "adParameters has no value.");
    if (adParametersValue == null) {
      return null;
    }

    JSONObject parameters;
    try {
      parameters = new JSONObject(adParametersValue);
    } catch (JSONException e) {
      if (logger != null) {
        logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                new Error("Core", 14, "adParameters value contains malformed JSON.")));
      }
      return null;
    }

    JSONArray adList = JsonUtil.getArrayOrLog("ad", "adParameters have no ad list.", parameters);
    if (adList == null) {
      return null;
    }

    if (adList.length() == 0) {
      if (logger != null) {
        logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                               new Error("Core", 14, "adParameters ad list is empty.")));
      }
      return null;
    }

    return adList;
  }

  /**
   * Collects impression URLs from the "impression" array, whose items may be objects with a
   * "value" field or plain strings. A missing or empty list returns an empty list, never null, and
   * callers reject the ad when it is empty. Items that cannot be read or parsed are logged and
   * skipped; a null value reaches the MalformedURLException catch because java.net.URL rejects a
   * null string.
   */
  public final ArrayList<URL> parseImpressions(JSONObject inlineNode) {
    JSONArray impressionViewNodes = JsonUtil.getArrayOrLog("impression", "Inline has no impression list.", inlineNode);
    if (impressionViewNodes == null) {
      return new ArrayList<>();
    }

    LogDispatcher logger = this.logger;
    if (impressionViewNodes.length() == 0) {
      if (logger != null) {
        logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
             new Error("Core", 14, "Inline impression list is empty.")));
      }
      return new ArrayList<>();
    }

    ArrayList<URL> impressions = new ArrayList<>();
    for (int i = 0; i < impressionViewNodes.length(); i++) {
      JSONObject node = impressionViewNodes.optJSONObject(i);
      String value;
      if (node != null) {
        value = JsonUtil.getStringOrLog(node, "value", "Inline impression list item has no value.");
      } else {
        try {
          value = impressionViewNodes.getString(i);
        } catch (JSONException e) {
          // This warning goes to JsonUtil.logDispatcher rather than this parser's logger, so
          // whether it is dispatched depends on how that static logger is set.
          LogDispatcher utilLogger = JsonUtil.logDispatcher;
          if (utilLogger != null) {
            utilLogger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                new Error("Core", 14, "Inline impression list contains invalid value.")));
          }
          value = null;
        }
      }

      try {
        impressions.add(new URL(value));
      } catch (MalformedURLException e) {
        if(logger != null) {
          logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
              new Error("Core", 14, e.getMessage())));
        }
      }
    }
    return impressions;
  }

  /**
   * Reads the "error" string as a URL. A missing value reaches the same catch as a malformed one,
   * because java.net.URL throws MalformedURLException for null, so both return null with the same
   * warning.
   */
  public final URL parseErrorUrl(JSONObject node) {
    URL error = null;
    try {
      error = new URL(JsonUtil.getStringOrLog(node, "error", "Inline error tracking has no value."));
    } catch (MalformedURLException e) {
      LogDispatcher logger = this.logger;
      if (logger != null) {
        logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                               new Error("Core", 14, "Inline error tracking contains malformed URL.")));
      }
      return null;
    }

    return error;
  }

  /**
   * Copies per-ad settings from an adInfo node onto ad: timeout comes from parseTimeOffset with
   * "0" as the default, requestType "lazy" sets preload false, and a readable report URL is added
   * as a REPORT event. It never sets preload true, so callers that want preload on set it
   * themselves, and whether they do so before or after this call decides which value wins.
   */
  public static void applyAdSettings(Ad ad, JSONObject node) {
    ad.timeout = JsonUtil.parseTimeOffset(node.optString("timeout", "0"));

    // These values are read but not used.
    String adId = node.optString("customaid");
    String creativeId = node.optString("cid");
    String creativeExtra = node.optString("customcid");
    String groupId = node.optString("gid");
    String groupExtra = node.optString("customgid");
    boolean modeChanging = node.optBoolean("allowLinearModeChange", false);
    boolean exclusive = node.optBoolean("exclusive", false);
    boolean countdown = node.optBoolean("countdown", false);

    String adVariant = node.optString("variant").toLowerCase();
    boolean pauseAd = false;
    if (adVariant != "") {
      if (adVariant.equals("normal")) {
        pauseAd = true;
      }
    }

    JsonUtil.parseTimeOffset(node.optString("startAdTimeout", "4"));

    String adType = node.optString("requestType");
    if (adType.equals("lazy")) {
      ad.preload = false;
    }

    URL report = null;
    if (node.optString("report") != null) {
      // Any exception while building the URL, including one caused by a missing value, is caught
      // and leaves report null, so no REPORT event is added.
      try {
        report =
            new URL(JsonUtil.getStringOrLog(node, "report", "Report tracking has no value."));
      } catch (Exception e) {
        report = null;
      }
    }

    if (report != null) {
      ad.context.add(EventType.REPORT, report, true);
    }
  }

  /**
   * Builds an INVENTORY ad carrying only the ERROR tracking URL from its inLine or wrapper node;
   * no id, adInfo or impressions are needed. Returns null when neither node exists or the error
   * URL is missing or malformed.
   */
  public final Ad parseUnsupportedAd(JSONObject adNode) {
    Ad ad = new Ad();
    ad.type = Ad.Type.INVENTORY;

    JSONObject inlineNode = adNode.optJSONObject("inLine");
    if (inlineNode == null) {
      inlineNode = JsonUtil.getObjectOrLog("wrapper", "Unsupported ad is neither inLine nor wrapper.", adNode);
      if (inlineNode == null) {
        return null;
      }
    }

    URL error = parseErrorUrl(inlineNode);
    if (error == null) {
      return null;
    }
    ad.context.add(EventType.ERROR, error, true);
    return ad;
  }

  /**
   * Takes the inLine object itself rather than the outer ad node, and returns an INVENTORY ad with
   * only IMPRESSION tracking, or null when no impression URL survives.
   */
  public final Ad parseImpressionOnlyAd(JSONObject node) {
    Ad ad = new Ad();
    ad.type = Ad.Type.INVENTORY;

    ArrayList<URL> impressions = parseImpressions(node);
    if (impressions.size() == 0) {
      return null;
    }
    for (URL value : impressions) {
      ad.context.add(EventType.IMPRESSION, value, true);
    }

    return ad;
  }

  /**
   * Follows extensions, then the extension array, then its first entry, then adInfo. Only index 0
   * of the extension array is consulted, and any missing step returns null. It is static because
   * it reads nothing from the parser.
   */
  public static JSONObject getAdInfo(JSONObject inline) {
    JSONObject extensions =
        JsonUtil.getObjectOrLog("extensions", "Ad has no extensions.", inline);
    if (extensions == null) {
      return null;
    }

    JSONArray extension =
        JsonUtil.getArrayOrLog("extension", "Ad has no extension list.", extensions);
    if (extension == null) {
      return null;
    }

    JSONObject extensionRoot =
        JsonUtil.getObjectAtOrLog(extension, 0, "Ad extension list is empty.");
    if (extensionRoot == null) {
      return null;
    }

    JSONObject adInfo =
        JsonUtil.getObjectOrLog("adInfo", "Ad extension has no adInfo.", extensionRoot);
    if (adInfo == null) {
      return null;
    }

    return adInfo;
  }

  /**
   * Entry point that parses the whole session string. Invalid JSON and a missing tid throw code
   * 13, a missing or empty insertionPoint list throws code 14, and a session where no insertion
   * point yields a pod with an ad throws code 13. Insertion points, slots and ads that fail their
   * own checks are logged and dropped.
   */
  public final PulseAdContext parseSession(String sessionJson) throws PulseException {
    JSONObject root;
    try {
      root = new JSONObject(sessionJson);
    } catch (JSONException e) {
      throw new PulseException(13, "Failed to parse session due to invalid JSON.", 0);
    }

    PulseAdContext session = new PulseAdContext();
    session.adSystem = JsonUtil.getStringOrLog(root, "tid", "Session has no id.");
    if (session.adSystem == null) {
      throw new PulseException(13, "Session has no id.", 0);
    }

    JsonUtil.getStringOrLog(root, "lang", "Session has no language.");
    long serverTime = root.optLong("ts", 0);
    long clientTime = System.currentTimeMillis();

    // Session-level tracking events are registered on the session context before any insertion
    // point is read.
    parseTrackingEvents(root, session);

    JSONArray groupsNode = JsonUtil.getArrayOrLog("insertionPoint",
        "Session has no insertion points.", root);
    if (groupsNode == null || groupsNode.length() == 0) {
      throw new PulseException(14, "Session has no insertion points.", 0);
    }

    ArrayList<AdGroup> groups = new ArrayList<>();
    for (int i = 0; i < groupsNode.length(); i++) {
      JSONObject ipNode = JsonUtil.getObjectAtOrLog(groupsNode, i,
          "Insertion point list contains invalid value.");

      LogDispatcher logger = this.logger;
      AdGroup group = new AdGroup();

      // An insertion point needs a conditions object with a non-empty, valid condition list. Any
      // PulseException from parseConditions, including the unknown-operator one, is logged and
      // only skips this insertion point.
      JSONObject cNode =
          JsonUtil.getObjectOrLog("conditions", "Insertion point has no conditions.", ipNode);
      if (cNode == null) {
        continue;
      }

      try {
        ArrayList<Condition> conditions = parseConditions(cNode, "Insertion point");
        if (conditions.isEmpty()) {
          continue;
        }
      } catch (PulseException ex) {
        if (logger != null) {
          logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
              new Error("Core", 14, ex.getMessage())));
        }
        continue;
      }

      JSONArray slotsNode =
          JsonUtil.getArrayOrLog("slot", "Insertion point has no slots.", ipNode);
      // A missing slot list leaves pods empty, so the group is dropped below.
      ArrayList<PulseAdPodContext> pods = new ArrayList<>();
      if (slotsNode != null) {
        for (int j = 0; j < slotsNode.length(); j++) {
          JSONObject slotNode =
              JsonUtil.getObjectAtOrLog(slotsNode, j, "Slot list contains invalid value.");

          JSONObject slotRoot =
              JsonUtil.getObjectOrLog("vast", "Slot has no VAST root.", slotNode);
          if (slotRoot == null) {
            continue;
          }

          JSONArray adNode =
              JsonUtil.getArrayOrLog("ad", "Slot has no ads.", slotRoot);

          // The pod gets the slot's tracking events before its ads are parsed, and it is discarded
          // later if no ad survives.
          PulseAdPodContext pod = new PulseAdPodContext();
          parseTrackingEvents(slotNode, pod);
          ArrayList<Ad> ads = new ArrayList<>();
          if (adNode != null) {
            for (int k = 0; k < adNode.length(); k++) {
              JSONObject node =
                  JsonUtil.getObjectAtOrLog(adNode, k, "Ad list contains invalid value.");
              if (node == null) {
                continue;
              }

              // Only outer ads with an inLine object are resolved; one holding only a wrapper
              // leaves ad null and is skipped.
              JSONObject inLineJson = JsonUtil.getObjectOrLog("inLine", "Ad has no inLine data.", node);
              Ad ad = null;
              // Each break resolve leaves the labeled block with ad as set so far, usually still
              // null, so a failed ad is skipped without aborting the slot.
              resolve:
              if (inLineJson != null) {
                if (inLineJson.optJSONObject("creatives") == null) {
                  // Ad is impression-only
                  ad = parseImpressionOnlyAd(inLineJson);
                  break resolve;
                }

                JSONArray creativesNode = JsonUtil.getArrayOrLog("creative", "Creative root has no creatives.",
                    inLineJson.optJSONObject("creatives"));
                if (creativesNode == null || creativesNode.length() == 0) {
                  if (logger != null) {
                    logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                        new Error("Core", 14, "Creatives list is empty.")));
                  }
                  break resolve;
                }

                JSONObject firstCreative = JsonUtil.getObjectAtOrLog(creativesNode, 0, "Creatives list contains invalid value.");
                if (firstCreative == null) {
                  break resolve;
                }

                // The first creative decides the path: a linear one is checked for media files,
                // and a nonLinearAds one must have a first nonLinear entry whose adParameters hold
                // a non-empty ad list.
                JSONObject contentNode = firstCreative.optJSONObject("linear");
                boolean nonLinear;
                if (contentNode == null) {
                  JSONObject nonLinearAds = firstCreative.optJSONObject("nonLinearAds");
                  if (nonLinearAds == null) {
                    if (logger != null) {
                      logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                          new Error("Core", 14, "First creative has no linear or nonLinear.")));
                    }
                    break resolve;
                  }

                  JSONArray nonLinearArray = JsonUtil.getArrayOrLog("nonLinear",
                      "Nonlinear container has no nonlinar list.", nonLinearAds);
                  if ((nonLinearArray == null) || nonLinearArray.length() == 0) {
                    if (logger != null) {
                      logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                          new Error("Core", 14, "Nonlinear list is empty.")));
                    }
                    break resolve;
                  }

                  contentNode = JsonUtil.getObjectAtOrLog(nonLinearArray, 0, "Nonlinear list contains invalid value.");
                  if (contentNode == null) {
                    break resolve;
                  }

                  // A null result, meaning no usable inner ad list, ends resolution with no ad.
                  JSONArray adParameter = parseAdParameters(contentNode);
                  if (adParameter == null) {
                    break resolve;
                  }
                  JsonUtil.getObjectAtOrLog(adParameter, 0, "Nonlinear ad has 0 valid inner ads.");
                  nonLinear = true;
                } else {
                  nonLinear = false;
                }

                if (!nonLinear) {
                  JSONObject mediaFilesRoot = JsonUtil.getObjectOrLog("mediaFiles", "Linear/nonlinear has no media files root.", contentNode);
                  if (mediaFilesRoot == null) {
                    break resolve;
                  }

                  JSONArray mediaFiles = JsonUtil.getArrayOrLog("mediaFile", "Media files root has no media files list.", mediaFilesRoot);
                  if (mediaFiles == null || mediaFiles.length() == 0) {
                    // No media files: the linear carries a passback chain in its adParameters.
                    JSONObject creativesNode2 = inLineJson.optJSONObject("creatives");
                    if (creativesNode2 == null) {
                      break resolve;
                    }

                    JSONArray creativesNode3 = JsonUtil.getArrayOrLog("creative", "Creative " +
                        "root has no creatives.", creativesNode2);
                    if (creativesNode3 == null) {
                      break resolve;
                    }
                    if (creativesNode3.length() == 0) {
                      if (logger != null) {
                        logger.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.WARNING,
                          new Error("Core", 14, "Creatives list is empty.")));
                      }
                      break resolve;
                    }

                    // The chain is taken from the first creative, which must be linear here; its
                    // adParameters supply the ordered list of inner ad nodes.
                    JSONObject linearCreative = JsonUtil.getObjectAtOrLog(creativesNode3, 0,
                        "Creatives list contains invalid value.");
                    if (linearCreative == null) {
                      break resolve;
                    }

                    JSONObject passbackLinear = linearCreative.optJSONObject("linear");
                    if (passbackLinear == null) {
                      break resolve;
                    }

                    JSONArray stringSpec = parseAdParameters(passbackLinear);
                    if (stringSpec == null) {
                      break resolve;
                    }

                    ArrayList<Ad> passback = new ArrayList<>();
                    float wrapperDuration = 0.0f;
                    boolean realLinearAd = false;
                    boolean isWrapper = false;
                    // An unreadable inner entry abandons the whole passback ad, while an inner
                    // entry with neither inLine nor wrapper is only skipped.
                    for (int l = 0; l < stringSpec.length(); l++) {
                      JSONObject linearAd = JsonUtil.getObjectAtOrLog(stringSpec, l,
                          "Inner ad list has invalid data.");
                      if (linearAd == null) {
                        break resolve;
                      }
                      // The assignment inside the condition falls back to the wrapper object.
                      // isWrapper is reset for each entry, so after the loop it reflects only the
                      // last entry.
                      JSONObject raw = linearAd.optJSONObject("inLine");
                      if (raw == null && (raw = JsonUtil.getObjectOrLog("wrapper", "Inner ad has neither" +
                          " inline nor wrapper.", linearAd)) != null) {
                        isWrapper = true;
                      } else {
                        isWrapper = false;
                      }

                      if (raw == null) {
                        continue;
                      }
                      Ad innerAd = null;
                      // Inner ads without creatives become impression-only ads and add nothing to
                      // wrapperDuration; the others are parsed as full ads from the inner node,
                      // and their timeout from applyAdSettings is summed.
                      if (raw.optJSONObject("creatives") == null) {
                        innerAd = parseImpressionOnlyAd(raw);
                      } else {
                        innerAd = parseInlineAd(linearAd);
                        if (innerAd != null) {
                          wrapperDuration += innerAd.timeout;
                        }
                      }

                      if (innerAd != null) {
                        // Any inner ad with preload false marks the chain as holding a real linear
                        // ad, which turns the outer ad's preload off.
                        if (!innerAd.preload) {
                          realLinearAd = true;
                        }
                        // sequence is the 1-based position in the chain, so skipped entries leave
                        // gaps: if entry 2 of 3 yields no ad, the kept ads have sequences 1 and 3.
                        innerAd.sequence = l + 1;
                        passback.add(innerAd);
                      }
                    }

                    // This exception is not caught in parseSession, so a chain whose last entry is
                    // a wrapper fails the whole session rather than only this ad.
                    if (isWrapper) {
                      throw new PulseException(14, "Invalid passback structure.", 0);
                    }

                    ad = new Ad();
                    ad.passbackAds = passback;
                    // applyAdSettings on the outer adInfo runs after this assignment, so
                    // requestType "lazy" there still forces preload false.
                    ad.preload = !realLinearAd;
                    JSONObject adInfo = getAdInfo(inLineJson);
                    if (adInfo == null) {
                      ad = null;
                      break resolve;
                    }
                    applyAdSettings(ad, adInfo);
                    // The timeout is capped by the summed inner timeouts: inner timeouts 10 and 15
                    // with an outer timeout 20 give min(25, 20) = 20, and an outer timeout 30
                    // gives 25.
                    ad.timeout = Math.min(wrapperDuration, ad.timeout);
                    break resolve;
                  }

                  // Only the first media file is inspected here, and its URL string decides
                  // whether the spot_selector path applies.
                  JSONObject mediaFile = JsonUtil.getObjectAtOrLog(mediaFiles, 0, "Media files list contains invalid value.");
                  if (mediaFile == null) {
                    break resolve;
                  }

                  String value = JsonUtil.getStringOrLog(mediaFile, "value", "Media file has no URL.");
                  if (value == null) {
                    break resolve;
                  }

                  // A media URL containing "spot_selector" resolves the ad to the unsupported form
                  // of the first inner ad from the linear's adParameters, which keeps only its
                  // error tracking.
                  if (value.contains("spot_selector")) {
                    JSONArray spotAds = parseAdParameters(contentNode);
                    if (spotAds == null) {
                      break resolve;
                    }
                    JSONObject jsonStringRaw = JsonUtil.getObjectAtOrLog(spotAds, 0, "Nonlinear ad has 0 valid inner ads.");
                    if (jsonStringRaw == null) {
                      break resolve;
                    }
                    ad = parseUnsupportedAd(jsonStringRaw);
                    break resolve;
                  }
                }

                // Both a nonlinear first creative and a linear one with media files end here: the
                // ad becomes the first inner ad from the content node's adParameters, parsed by
                // parseInlineAd, and stays null when no adParameters list is found.
                JSONArray specRaw = parseAdParameters(contentNode);
                if (specRaw != null) {
                  JSONObject jsonString = JsonUtil.getObjectAtOrLog(specRaw, 0, "Ad has 0 valid inner ads.");
                  if (jsonString != null) {
                    ad = parseInlineAd(jsonString);
                  }
                }
              }

              // The pod is attached to the resolved ad and to every passback ad, so each inner ad
              // refers to the slot it came from.
              if (ad != null) {
                ad.pod = pod;
                if (ad.passbackAds != null) {
                  for (Object inner : ad.passbackAds) {
                    ((Ad) inner).pod = pod;
                  }
                }
                ads.add(ad);
              }
            }
          }
          // Slots with no surviving ad are dropped here, and an insertion point with no surviving
          // slot is dropped below.
          if (ads.isEmpty()) {
            pod = null;
          } else {
            pod.ads = ads;
          }
          if (pod != null) {
            pods.add(pod);
          }
        }
      }

      if (!pods.isEmpty()) {
        group.sequences = pods;
      } else {
        group = null;
      }

      if (group != null) {
        groups.add(group);
      }
    }

    // Groups are assigned only when at least one survived, so a returned session always has a
    // non-empty breaks list.
    if (groups.isEmpty()) {
      throw new PulseException(13, "Session has no supported insertion points.", 0);
    }

    session.breaks = groups;
    return session;
  }

  /**
   * The logger starts null and must be assigned after construction for warnings from this class to
   * be dispatched.
   */
  public SessionJsonParser() {}
}
