/*
 * Turns a VMAP response with embedded VAST and custom velnodex tags into stream metadata and typed
 * lists of ad breaks. parse feeds each pull-parser event to AnalyticHandler's startTag, text and
 * endTag. Start tags store attributes in shared scratch holders (break, advert, creative, icon and
 * companion data), text events keep the latest text, and end tags combine both to build objects
 * and then reset the holders. Each end tag therefore depends on its start tag and content having
 * been seen first. Completed breaks end up in the handler's linear, non-linear and display lists,
 * and parse returns null when no vmap:VMAP tag was seen, VAST was rejected, or parsing failed.
 */
package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.internal.AnalyticPayload;
import com.velnodex.admanagement.util.ConversionUtils;
import com.velnodex.admanagement.util.Version;
import com.velnodex.admanagement.util.YoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The analytics document parser for the trackable extensions to VMAP/VAST, velnodex:Stream, velnodex:AdBreak tags
 * to the VMAP/VAST namespaces
 */
public final class AnalyticParser {

	/**
	 * Lowest accepted VAST version. A VAST tag below it, or with a version Version rejects, sets
	 * vastValid to false, and that stops the parse loop at once.
	 */
	public static final Version minVastVersion = new Version("4.2");
	/**
	 * Captures the value of the yo.p.si query parameter up to the next '&' or the end of the
	 * string; for a suffix "?a=1&yo.p.si=abc&b=2" group 1 is "abc".
	 */
	public static final Pattern sessionIdPattern = Pattern.compile("yo.p.si=([^&]+)");

	/**
	 * Runs the event loop and wraps the filled handler together with the raw bytes in an
	 * AnalyticPayload; it returns null on XML or I/O errors, on a missing vmap:VMAP tag, or on
	 * invalid VAST.
	 */
	public static AnalyticPayload parse(byte[] serverResponse, Session analyticBroker) {
		AnalyticHandler handler;
		try {
			ByteArrayInputStream serverResponseStream = new ByteArrayInputStream(serverResponse);

			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser vmapParser = parserFactory.newPullParser();
			// The bytes are always decoded as UTF-8, because the encoding is given explicitly
			// rather than left to the parser to detect.
			vmapParser.setInput(serverResponseStream, "UTF-8");

			handler = new AnalyticHandler(analyticBroker);

			/* Walk through the document, hand off to the VMAP handler */
			HashMap attributeMap = new HashMap<>(3);
			// The first event is START_DOCUMENT, which the switch ignores, so the loop simply
			// advances past it.
			int eventType = vmapParser.getEventType();
			// The loop also ends as soon as the handler clears vastValid, so any tags after a
			// rejected VAST element are never seen.
			while (handler.vastValid && eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					/* Copy attributes to a map for the handler */
					for (int i = 0; i < vmapParser.getAttributeCount(); i++) {
						// A single map is reused for every start tag; the handler reads the values
						// by attribute name during startTag.
						attributeMap.put(vmapParser.getAttributeName(i), vmapParser.getAttributeValue(i));
					}
					handler.startTag(vmapParser.getName(), attributeMap);
					// Clearing after each call means the next start tag sees only its own
					// attributes and not leftovers from the previous element.
					attributeMap.clear();
					break;
				case XmlPullParser.TEXT:
					// The handler keeps only the most recent text event, and endTag reads that
					// text back when the element closes.
					handler.text(vmapParser.getText());
					break;
				case XmlPullParser.END_TAG:
					handler.endTag(vmapParser.getName());
					break;
				}
				eventType = vmapParser.next();
			}

			// The VMAP check comes first, so a document that lacks vmap:VMAP reports that reason
			// even if its VAST was also rejected.
			if (!handler.vmapFound) {
				YoLog.logChunked("Failed to parse document: VMAP not found");
				return null;
			}

			if (!handler.vastValid) {
				YoLog.logChunked("Failed to parse document: VAST not valid");
				return null;
			}
		} catch (XmlPullParserException | IOException e) {
			YoLog.logException(Constant.getCallerLocation(), "Failed to parse VMAP", e);
			return null;
		}

		return new AnalyticPayload(handler, serverResponse);
	}

	/**
	 * Filled from the attributes of velnodex:Stream; the pdt dates stay null unless both pdtstart
	 * and pdtend parse and end is not before start.
	 */
	public static class StreamData {
		public String urlDomain;
		public String urlSuffix;
		public int duration;
		public String sessionId;
		public Date pdtInitial;
		public Date pdtStart;
		public Date pdtEnd;
	}

	/**
	 * Set by the Linear, NonLinearAds and CompanionAds start tags and reset to NONE when an Ad
	 * closes; it decides which map receives Tracking URLs and which list receives creative
	 * extension nodes.
	 */
	public enum CreativeType {
		NONE, COMPANION, LINEAR, NONLINEAR
	}

	/**
	 * Scratch state for the vmap:AdBreak currently open; endTag builds an AdBreak from it and then
	 * resets every field.
	 */
	public static class AdbreakData {
		public String breakType;
		public String position;
		/**
		 * For linear breaks the offset is parsed with a default of -1, and a start still at -1
		 * after broker resolution makes endTag drop the break.
		 */
		public long startTime;
		public int duration;
		/**
		 * An absolute mark: the break start plus the parsed earlyReturn attribute, for example 100
		 * + 30 = 130 in parseTime's units.
		 */
		public long earlyReturn;
		public ArrayList<Advert> adverts;
		public HashMap<String, TrackingReport> trackingReports;
		/**
		 * Event name from the latest vmap:Tracking start tag, matched to its URL text when that
		 * tag closes.
		 */
		public String event;
	}

	/**
	 * Scratch state for the Ad currently open; the Advert and AdVerification constructors read it,
	 * and the Ad end tag resets it.
	 */
	public static class AdvertData {
		public String adSystemVersion;
		public String advertiserId;
		public String authority;
		public String pricingModel;
		public String currency;
		public String surveyType;
		public ArrayList<VASTProperty> properties;
		/**
		 * Used as a stack while an ad extension is open: index 0 is the Extensions node, index 1
		 * the open Extension, and deeper entries are nested tags not yet closed.
		 */
		public ArrayList<XmlNode> xmlExtensionNodes;
		public XmlNode extensionNode;
		public int sequence;
		public String adType;

		public AdvertWrapper wrapper;
		public LinearCreative linearCreative;
		public NonLinearAds nonLinearAds;
		public CompanionAds companionAds;

		public TrackingReport impressionReport;
		public TrackingReport errorReport;

		/**
		 * Keyed by tag name (Viewable, NotViewable, ViewUndetermined), with repeated URLs for the
		 * same key appended to one report.
		 */
		public HashMap<String, TrackingReport> viewableTrackers;

		public String vendor;
		public ArrayList<AdVerification> verifications;
		/**
		 * Attributes of the latest JavaScriptResource or ExecutableResource; they are cleared when
		 * that resource closes, whether or not a property was built.
		 */
		public String apiFramework;
		public String browserOptional;
		public String resourceType;
		/**
		 * Tracking URLs whose event is in Constant.verificationEvents, collected per Verification
		 * and replaced with a new map after each one.
		 */
		public HashMap<String, TrackingReport> verificationTrackers;
		public ArrayList<VASTProperty> apiResources;
		public String verificationParameters;

		/**
		 * True only when AdTitle text is exactly "filler", compared case-sensitively.
		 */
		public boolean filler;

		public String id;
		public CreativeType creativeType;
		/**
		 * Set when the break type in force at the Ad start tag does not parse as LINEAR.
		 */
		public boolean isNonLinearAd;
	}

	/**
	 * Collects NonLinear creatives and their tracking reports until NonLinearAds closes, when both
	 * go into a NonLinearAds object and are replaced with new collections.
	 */
	public static class NonLinearAdsData {
		public HashMap<String, TrackingReport> trackingReports;
		public ArrayList<NonLinearCreative> nonLinearCreatives;
	}

	/**
	 * Scratch state for the open Creative and for each Linear, Companion or NonLinear inside it.
	 * reset() clears the per-element fields. adId, id, sequence, universal IDs, idRegistry,
	 * extensionNodes and creativeNode stay until the Creative itself closes, so several Companions
	 * in one Creative share them.
	 */
	public static class CreativeData {
		public String adId;
		public String id;
		public int sequence;
		public ArrayList<VASTProperty> universalAdIds;
		public String idRegistry;
		public ArrayList<XmlNode> extensionNodes;
		public XmlNode creativeNode;
		public XmlNode companionNode;
		public ArrayList<XmlNode> companionExtensionNodes;

		public String clickThroughUrl;
		public ArrayList<String> clickTrackingUrls;
		public ArrayList<String> customClickUrls;

		public ArrayList<Resource> staticResources;
		public VASTProperty adParameters;
		public String altText;

		public String duration;
		public HashMap<String, TrackingReport> trackingReports;
		/**
		 * Single report that gathers interactive-event Tracking URLs for a Linear; it is handed to
		 * InteractiveCreative in buildLinearCreative.
		 */
		public TrackingReport trackingReport;

		/**
		 * Event attribute of the latest Tracking tag. A progress event with an offset becomes
		 * "progress-<offset>", such as "progress-25%" or "progress-00:00:05", which endTag later
		 * splits on '-'.
		 */
		public String eventName;

		public ArrayList<IndustryIcon> icons;

		public String interactiveCreativeFile;
		public ArrayList<VASTProperty> interactiveProperties;

		public String skipOffset;
		public String mediaFileUrl;
		/**
		 * creativeType of a StaticResource that is outside any icon or fallback image; the
		 * StaticResource end tag reads it.
		 */
		public String creativeType;

		public boolean xmlEncoded;

		/**
		 * Collections are replaced rather than cleared, so lists already passed to built creatives
		 * are not emptied when the next element starts.
		 */
		public final void reset() {
			clickThroughUrl = null;
			clickTrackingUrls = new ArrayList<>();
			customClickUrls = new ArrayList<>();
			staticResources = new ArrayList<>();
			duration = null;
			trackingReports = new HashMap<>();
			trackingReport = null;
			icons = new ArrayList<>();
			mediaFileUrl = null;
			skipOffset = null;
			adParameters = null;
			creativeType = null;
			eventName = null;
			xmlEncoded = false;
			altText = null;

			companionExtensionNodes = new ArrayList<>();
			companionNode = null;
			interactiveCreativeFile = null;
			interactiveProperties = new ArrayList<>();
		}
	}

	public static class CompanionAdsData {
		public String required;
		public ArrayList<CompanionCreative> companions;
	}

	/**
	 * A non-empty properties list is the only marker that an Icon is open, so resources and click
	 * URLs are routed here only after the Icon start tag has added at least one listed attribute.
	 */
	public static class IconData {
		public ArrayList<Resource> resources;
		public ArrayList<VASTProperty> properties;

		public String clickThroughUrl;
		public ArrayList<String> clickTrackingUrls;
		public ArrayList<IconClickFallbackImage> fallbackImages;
		public ArrayList<String> viewTrackingUrls;

		public String creativeType;

		public boolean xmlEncoded;
	}

	/**
	 * Like IconData, a non-empty properties list (width or height) marks an open
	 * IconClickFallbackImage for StaticResource and AltText routing.
	 */
	public static class IconClickFallbackImageData {
		public ArrayList<VASTProperty> properties;
		public Resource resource;
		public String altText;
		public String creativeType;
	}

	/**
	 * Receives the parser events and keeps all state between them; one instance handles one
	 * document, and its final holders are changed in place rather than replaced.
	 */
	public static class AnalyticHandler {

		public final StreamData streamData = new StreamData();
		public final AdbreakData breakData;
		public final AdvertData advertData;
		public final NonLinearAdsData nonLinearData;
		public final CreativeData creativeData;
		public final CompanionAdsData companionData;
		public final IconData iconData;
		public final IconClickFallbackImageData iconClickFallbackData;

		// Ad Break early return
		public long earlyReturn;

		public final AnalyticBroker broker;

		/**
		 * Breaks are added when their vmap:AdBreak closes, in document order, and only if they
		 * have adverts or break-level tracking reports.
		 */
		public final ArrayList<AdBreak> linearBreaks = new ArrayList<>();
		public final ArrayList<AdBreak> nonLinearBreaks = new ArrayList<>();
		public final ArrayList<AdBreak> displayBreaks = new ArrayList<>();

		/**
		 * Latest text event; endTag sets it back to null after every end tag, so each element
		 * reads only text seen since the previous end tag.
		 */
		public String text = null;

		public boolean vmapFound;
		/**
		 * Starts true so the parse loop can run; only a VAST tag that fails the version check
		 * clears it.
		 */
		public boolean vastValid = true;
		/**
		 * While either extension flag is set, start tags become XmlNodes and end tags only close
		 * nodes, skipping all normal handling.
		 */
		public boolean inExtension;
		public boolean inCreativeExtension;

		/**
		 * Pre-creates every collection the start and end handlers add to, so they can append
		 * without null checks; the Session is stored as the broker used for time resolution,
		 * session properties and the creatives built later.
		 */
		public AnalyticHandler(Session broker) {
			/* Create a partial breakData */
			breakData = new AdbreakData();
			breakData.adverts = new ArrayList<>();
			breakData.trackingReports = new HashMap<>();

			/* Create a partial advertData */
			advertData = new AdvertData();
			advertData.properties = new ArrayList<>();
			advertData.xmlExtensionNodes = new ArrayList<>();
			advertData.viewableTrackers = new HashMap<>();
			advertData.verifications = new ArrayList<>();
			advertData.verificationTrackers = new HashMap<>();
			advertData.apiResources = new ArrayList<>();

			nonLinearData = new NonLinearAdsData();
			nonLinearData.trackingReports = new HashMap<>();
			nonLinearData.nonLinearCreatives = new ArrayList<>();

			/* Create a partial creativeData */
			creativeData = new CreativeData();
			creativeData.universalAdIds = new ArrayList<>();
			creativeData.extensionNodes = new ArrayList<>();
			creativeData.clickTrackingUrls = new ArrayList<>();
			creativeData.trackingReports = new HashMap<>();
			creativeData.icons = new ArrayList<>();
			creativeData.customClickUrls = new ArrayList<>();
			creativeData.staticResources = new ArrayList<>();
			creativeData.companionExtensionNodes = new ArrayList<>();
			creativeData.interactiveProperties = new ArrayList<>();

			companionData = new CompanionAdsData();
			companionData.companions = new ArrayList<>();

			iconData = new IconData();
			iconData.resources = new ArrayList<>();
			iconData.properties = new ArrayList<>();
			iconData.clickTrackingUrls = new ArrayList<>();
			iconData.fallbackImages = new ArrayList<>();
			iconData.viewTrackingUrls = new ArrayList<>();

			iconClickFallbackData = new IconClickFallbackImageData();
			iconClickFallbackData.properties = new ArrayList<>();
			iconClickFallbackData.resource = null;

			this.broker = broker;
		}

		public final void startTag(String name, HashMap map) {
			// Extension capture comes before the switch, so tags inside a captured extension, even
			// ones with handled names such as Tracking, are stored as raw nodes and not parsed.
			if (inExtension || inCreativeExtension) {
				/* Inside an extension tag, read tags until it's done */
				if (inExtension) {
					// Ad extensions take precedence: if both flags were set, nodes would go to the
					// ad extension stack.
					advertData.xmlExtensionNodes.add(new XmlNode(name, map));
				} else if (inCreativeExtension) {
					addCreativeNode(new XmlNode(name, map));
				}
				return;
			}

			switch (name) {
			case "vmap:VMAP":
				vmapFound = true;
				break;
			case "velnodex:Stream":
				String urlDomain = (String) map.get("urlDomain");
				streamData.urlDomain = urlDomain;
				String urlSuffix = (String) map.get("urlSuffix");
				streamData.urlSuffix = urlSuffix;
				// A missing or unparseable duration yields parseTime's default of 0.
				streamData.duration = ConversionUtils.parseTime(0, (String) map.get("duration"));

				// The session ID is taken from the URL suffix and stays null if the suffix is
				// absent or has no yo.p.si parameter.
				if (streamData.urlSuffix != null) {
					Matcher m = sessionIdPattern.matcher(streamData.urlSuffix);
					if (m.find()) {
						streamData.sessionId = m.group(1);
					}
				}

				String pdtInitialStr = (String) map.get("pdtinitial");
				String pdtStart = (String) map.get("pdtstart");
				String pdtEnd = (String) map.get("pdtend");

				// PDT values are parsed only when both start and end are non-empty; otherwise
				// pdtInitial is ignored as well, even if present.
				if (!TextUtils.isEmpty(pdtStart) && !TextUtils.isEmpty(pdtEnd)) {
					// Expects millisecond precision without a zone, so the text is read in the
					// formatter's default time zone.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);

					if (!TextUtils.isEmpty(pdtInitialStr)) {
						try {
							// A bad pdtInitial is cleared on its own and does not stop the start
							// and end parsing below.
							Date pdtInitial = simpleDateFormat.parse(pdtInitialStr);
							streamData.pdtInitial = pdtInitial;
						} catch (ParseException e) {
							streamData.pdtInitial = null;
						}
					}

					try {
						Date startDate = simpleDateFormat.parse(pdtStart);
						Date endDate = simpleDateFormat.parse(pdtEnd);

						// before() is strict, so equal start and end are accepted; when end is
						// earlier, start and end are not stored and pdtInitial is dropped.
						if (endDate.before(startDate)) {
							YoLog.logChunkedMessage("PDT end before start for STREAM");
							streamData.pdtInitial = null;
						} else {
							streamData.pdtStart = startDate;
							streamData.pdtEnd = endDate;
						}
					} catch (ParseException e) {
						// If either bound fails to parse, all three PDT fields are cleared.
						YoLog.logChunkedMessage("Invalid PDT start or end for STREAM");
						streamData.pdtInitial = null;
						streamData.pdtStart = null;
						streamData.pdtEnd = null;
					}
				}
				break;
			case "velnodex:AdBreak":
				// This tag reads breakData.startTime, so it must appear inside the vmap:AdBreak
				// whose offset was already stored.
				String earlyReturnString = (String) map.get("earlyReturn");
				String durationString = (String) map.get("duration");

				// An earlyReturn attribute takes the place of duration: when it is present, the
				// duration attribute of this tag is not read.
				if (!TextUtils.isEmpty(earlyReturnString)) {
					int earlyReturnTime = ConversionUtils.parseTime(0, earlyReturnString);

					// A parsed value of 0 is treated as invalid, so early return is left unset and
					// only a log line records it.
					if (earlyReturnTime != 0) {
						// Set the time as the mark in the stream when the break ends
						breakData.earlyReturn = breakData.startTime + earlyReturnTime;
					} else {
						YoLog.logChunked("Invalid early return value '" + earlyReturnString + "'");
					}
				} else {
					// A missing or bad duration becomes 0.
					breakData.duration = ConversionUtils.parseTime(0, durationString);
				}

				breakData.position = (String) map.get("position");
				break;
			// The break type is stored first because the default offset and the later advert
			// handling depend on it.
			case "vmap:AdBreak":
				breakData.breakType = (String) map.get("breakType");

				String timeOffsetString = (String) map.get("timeOffset");
				int defaultOffset;

				// A linear break with a missing or bad timeOffset gets -1, which later marks its
				// start as unknown; other break types default to 0.
				if (AdBreak.parseBreakType(breakData.breakType) == AdBreak.BreakType.LINEAR) {
					defaultOffset = -1;
				} else {
					defaultOffset = 0;
				}

				breakData.startTime = ConversionUtils.parseTime(defaultOffset, timeOffsetString);

				String breakId = (String) map.get("breakId");
				break;
			// Only the event name is kept here; the URL is the element's text, read when the tag
			// closes.
			case "vmap:Tracking":
				breakData.event = (String) map.get("event");
				break;
			case "VAST":
				String version = (String) map.get("version");
				try {
					// Versions at or above minVastVersion break out early; everything else,
					// including a version that throws IllegalArgumentException, falls through to
					// mark the document invalid.
					if (new Version(version).compareTo(minVastVersion) >= 0) {
						break;
					}
				} catch (IllegalArgumentException iae) {
					/* version number is malformed */
				}

				YoLog.logChunked("Invalid or missing VAST version; is AV tag defined?");
				vastValid = false;
				break;
			case "Ad":
				advertData.id = (String) map.get("id");

				String sequenceString = (String) map.get("sequence");
				// A missing or non-integer sequence becomes 0.
				Integer sequenceInt = ConversionUtils.parseIntOrNull(sequenceString);
				advertData.sequence = (sequenceInt != null) ? sequenceInt : 0;

				advertData.adType = (String) map.get("adType");

				// The break type stored by the enclosing vmap:AdBreak decides whether the advert
				// is flagged as non-linear.
				if (AdBreak.parseBreakType(breakData.breakType) != AdBreak.BreakType.LINEAR) {
					advertData.isNonLinearAd = true;
				}

				break;
			case "AdWrapper":
				// Missing or empty attributes are stored as "" so the wrapper never holds null
				// IDs.
				String wrapperId = (String) map.get("id");
				String creativeId = (String) map.get("creativeId");
				String systemName = (String) map.get("AdSystem");

				/* Don't store null values */
				wrapperId = TextUtils.isEmpty(wrapperId) ? "" : wrapperId;
				creativeId = TextUtils.isEmpty(creativeId) ? "" : creativeId;
				systemName = TextUtils.isEmpty(systemName) ? "" : systemName;

				AdvertWrapper advertWrapper = new AdvertWrapper(wrapperId, creativeId, systemName);

				/* Nested wrappers */
				if (advertData.wrapper != null) {
					// A later wrapper becomes the head and keeps the earlier one as its
					// nestedWrapper, so the chain runs from the last wrapper seen back to the
					// first.
					advertWrapper.nestedWrapper = advertData.wrapper;
				}
				advertData.wrapper = advertWrapper;

				break;
			case "AdSystem":
				advertData.adSystemVersion = (String) map.get("version");
				break;
			case "Category":
				advertData.authority = (String) map.get("authority");
				break;
			case "Advertiser":
				advertData.advertiserId = (String) map.get("id");
				break;
			case "Extensions":
				// Pushes the bottom node of the ad extension stack; it stays there until
				// Extensions closes and is stored as the advert's extension node.
				advertData.xmlExtensionNodes.add(new XmlNode(name, map));
				break;
			case "Pricing":
				// The model is upper-cased; a missing model becomes "", which makes the Pricing
				// end tag reject the property.
				String pricingModel = (String) map.get("model");
				if (pricingModel != null) {
					pricingModel = pricingModel.toUpperCase();
				} else {
					pricingModel = "";
				}
				advertData.pricingModel = pricingModel;
				advertData.currency = (String) map.get("currency");
				break;
			case "Survey":
				advertData.surveyType = (String) map.get("type");
				break;
			case "Verification":
				advertData.vendor = (String) map.get("vendor");
				break;
			case "UniversalAdId":
				creativeData.idRegistry = (String) map.get("idRegistry");
				break;
			case "Extension":
				String extensionType = (String) map.get("type");
				extensionType = (extensionType == null) ? "" : extensionType;

				// Extensions whose type contains "com.velnodex" or "AdVerifications" are not
				// captured. Their children, such as velnodex:AdBreak and Verification, go through
				// the normal handling below.
				if (!extensionType.contains("com.velnodex") && !extensionType.contains("AdVerifications")) {
					// Captured extensions start at stack depth 2 (Extensions, then this
					// Extension), and closeNode relies on that depth to detect their end.
					inExtension = true;
					advertData.xmlExtensionNodes.add(new XmlNode(name, map));
				}
				break;
			// Identity fields for the creative; they survive the per-element resets and are
			// cleared when Creative closes.
			case "Creative":
				creativeData.adId = (String) map.get("adId");
				creativeData.id = (String) map.get("id");
				String creativeSequenceString = (String) map.get("sequence");
				Integer creativeSequenceInt = ConversionUtils.parseIntOrNull(creativeSequenceString);
				creativeData.sequence = (creativeSequenceInt != null) ? creativeSequenceInt : 0;
				break;
			case "CreativeExtensions":
				addCreativeNode(new XmlNode(name, map));
				break;
			case "CreativeExtension":
				String creativeExtensionType = (String) map.get("type");
				creativeExtensionType = (creativeExtensionType == null) ? "" : creativeExtensionType;

				// Same rule as Extension: Velnodex and AdVerifications creative extensions are
				// parsed as normal tags rather than captured.
				if (!creativeExtensionType.contains("com.velnodex") && !creativeExtensionType.contains("AdVerifications")) {
					// Routed to the companion or regular list by the advert's current creative
					// type, like every creative extension node.
					inCreativeExtension = true;
					addCreativeNode(new XmlNode(name, map));
				}
				break;
			case "Companion":
				// Companion attributes go into the shared interactiveProperties list, which the
				// CompanionCreative is built from and which reset() replaces after the Companion
				// closes.
				addInteractiveProperty("id", map);
				addInteractiveProperty("width", map);
				addInteractiveProperty("height", map);
				addInteractiveProperty("assetWidth", map);
				addInteractiveProperty("assetHeight", map);
				addInteractiveProperty("expandedWidth", map);
				addInteractiveProperty("expandedHeight", map);
				addInteractiveProperty("apiFramework", map);
				addInteractiveProperty("adSlotId", map);
				addInteractiveProperty("pxratio", map);
				addInteractiveProperty("renderingMode", map);
				break;
			case "NonLinear":
				addInteractiveProperty("id", map);
				addInteractiveProperty("width", map);
				addInteractiveProperty("height", map);
				addInteractiveProperty("expandedWidth", map);
				addInteractiveProperty("expandedHeight", map);
				addInteractiveProperty("scalable", map);
				addInteractiveProperty("maintainAspectRatio", map);
				addInteractiveProperty("apiFramework", map);
				addInteractiveProperty("minSuggestedDuration", map);
				break;
			// variableDuration is always added, so any InteractiveCreativeFile tag leaves
			// interactiveProperties non-empty, and buildLinearCreative takes that as the sign that
			// an interactive creative exists.
			case "InteractiveCreativeFile":
				addInteractiveProperty("apiFramework", map);
				addInteractiveProperty("type", map);

				String variableDurationStr = (String) map.get("variableDuration");
				if (TextUtils.isEmpty(variableDurationStr)) {
					// variableDuration defaults to false when missing
					creativeData.interactiveProperties.add(new VASTProperty("variableDuration", "false"));
				} else {
					addInteractiveProperty("variableDuration", map);
				}
				break;
			case "Icon":
				// Adding any of these attributes also opens the icon context used to route
				// resources, clicks and creative types until Icon closes.
				addIconProperty("width", map);
				addIconProperty("height", map);
				addIconProperty("program", map);
				addIconProperty("xPosition", map);
				addIconProperty("yPosition", map);
				addIconProperty("offset", map);
				addIconProperty("duration", map);
				addIconProperty("apiFramework", map);
				addIconProperty("pxratio", map);
				break;
			case "IconClickFallbackImage":
				// Only width and height are recorded; a non-empty list marks that a fallback image
				// is open.
				String width = (String) map.get("width");
				if (!TextUtils.isEmpty(width)) {
					iconClickFallbackData.properties.add(new VASTProperty("width", width));
				}

				String height = (String) map.get("height");
				if (!TextUtils.isEmpty(height)) {
					iconClickFallbackData.properties.add(new VASTProperty("height", height));
				}
				break;
			case "StaticResource":
				// Routed to the innermost open context: fallback image first, then icon, then the
				// creative itself; the end tag uses the same order to place the resource.
				if (!iconClickFallbackData.properties.isEmpty()) {
					iconClickFallbackData.creativeType = (String) map.get("creativeType");
				} else if (!iconData.properties.isEmpty()) {
					iconData.creativeType = (String) map.get("creativeType");
				} else {
					creativeData.creativeType = (String) map.get("creativeType");
				}
				break;
			case "HTMLResource": {
				String xmlEncodedString = (String) map.get("xmlEncoded");
				// True for "true" in any case or for "1"; every other value, including a missing
				// one, is false. The fallback-image context is not checked here.
				boolean xmlEncoded = "true".equalsIgnoreCase(xmlEncodedString) || "1".equals(xmlEncodedString);
				if (!iconData.properties.isEmpty()) {
					iconData.xmlEncoded = xmlEncoded;
				} else {
					creativeData.xmlEncoded = xmlEncoded;
				}
				break;
			}
			case "Linear":
				// The skipoffset string is stored raw; LinearCreative receives it through
				// creativeData.
				advertData.creativeType = CreativeType.LINEAR;
				String skipOffsetString = (String) map.get("skipoffset");
				creativeData.skipOffset = skipOffsetString;
				break;
			case "NonLinearAds":
				advertData.creativeType = CreativeType.NONLINEAR;
				break;
			case "AdParameters":
				String adParametersXmlEncodedString = (String) map.get("xmlEncoded");
				// The property is created with a null value and the xmlEncoded attribute; the
				// AdParameters end tag fills in the value, so the two tags must pair up.
				creativeData.adParameters = new VASTProperty("AdParameters", null, "xmlEncoded", adParametersXmlEncodedString);
				break;
			case "Tracking":
				String trackingEvent = (String) map.get("event");
				creativeData.eventName = trackingEvent;
				// Only progress events take the offset; for example event "progress" with offset
				// "10%" becomes "progress-10%".
				if ("progress".equals(creativeData.eventName)) {
					String creativeDataOffset = (String) map.get("offset");
					if (creativeDataOffset != null && !TextUtils.isEmpty(creativeDataOffset)) {
						creativeData.eventName = creativeData.eventName + "-" + creativeDataOffset;
					}
				}
				break;
			case "CompanionAds":
				advertData.creativeType = CreativeType.COMPANION;
				String companionAdsRequired = (String) map.get("required");
				companionData.required = companionAdsRequired;
				break;
			case "JavaScriptResource":
				// These attributes wait for the matching end tag, which builds an API resource
				// property only when both required attributes are non-null.
				advertData.apiFramework = (String) map.get("apiFramework");
				advertData.browserOptional = (String) map.get("browserOptional");
				break;
			case "ExecutableResource":
				advertData.apiFramework = (String) map.get("apiFramework");
				advertData.resourceType = (String) map.get("type");
				break;
			default:
				break;
			}
		}

		public final void endTag(String name) {
			// Inside a captured extension only node closing happens, and text is cleared here
			// because this path returns before the final reset.
			if (inExtension || inCreativeExtension) {
				/* Inside an extension tag, read tags until it's done */
				closeNode(name);
				text = null;
				return;
			}

			/* First switch handles the vmap tags */
			switch (name) {
			// The steps run in order: resolve the start time, build the break, attach adverts and
			// offsets, wire analytics and tracking, check validity, file the break by type, then
			// reset breakData for the next break.
			case "vmap:AdBreak": {
				// For linear breaks the broker turns the parsed offset (possibly -1) and the
				// velnodex position into the start time that the AdBreak is built with.
				if (AdBreak.parseBreakType(breakData.breakType) == AdBreak.BreakType.LINEAR) {
					// Linear break start times are resolved through the broker using the velnodex
					// position before the break object is built.
					breakData.startTime = broker.getTimeOffset(breakData.startTime, breakData.position);
				}

				/* break complete, create an object and save */
				AdBreak breakObject = new AdBreak(breakData.startTime, breakData.duration, breakData.position,
						breakData.trackingReports, breakData.breakType);

				// Taken from the built object so that advert offsets and the validity check use
				// the resolved start.
				long breakStart = breakObject.startTime;

				/* Add breakData.adverts to break object */
				if (!breakData.adverts.isEmpty()) {
					breakObject.adverts.addAll(breakData.adverts);

					// Adverts are laid end to end from the break start; for a start of 60 and
					// durations 15 and 30 the offsets are 60 and 75.
					long adOffset = breakStart;
					for (Advert ad : (List<Advert>) breakObject.adverts) {
						ad.offset = adOffset;
						adOffset += ad.getDuration();
					}
				}

				breakObject.analytics = broker;

				// Per-advert wiring: offsets are set again in the same way, then broker,
				// verifications, progress events, creative links and tracking tasks are attached
				// in turn.
				long adOffset = breakStart;
				for (Advert ad : (List<Advert>) breakObject.adverts) {
					ad.offset = adOffset;
					adOffset += ad.getDuration();

					ad.analyticBroker = broker;

					/* Connect the verification resources to the advert */
					for (AdVerification av : (List<AdVerification>) ad.verifications) {
						// Each verification gets a ResponseListener for its advert and shares the
						// advert's broker.
						AnalyticBroker verificationBroker = ad.analyticBroker;
						av.eventSource.listeners.add(new ResponseListener(ad, 0));
						av.analytics = verificationBroker;
					}

					LinearCreative adLinearCreative = ad.linearCreative;
					// linearCreative can be used without a null check here because the Ad end tag
					// keeps an advert with a duration only if it has a linear creative.
					if (!ad.hasNoDuration) {
						ad.addProgressEvent(0.0d, "loaded");
						ad.addProgressEvent(0.0d, "start");
						ad.addProgressEvent(0.25d, "firstQuartile");
						ad.addProgressEvent(0.5d, "midpoint");
						ad.addProgressEvent(0.75d, "thirdQuartile");
						ad.addProgressEvent(1.0d, "complete");

						// Adds custom progress events on top of the quartiles. Keys such as
						// "progress-25%" give 0.25. Time keys are divided by the creative
						// duration, so 5 against a duration of 20 gives 0.25. Keys with another
						// '-', or values that cannot be parsed, end up negative or logged and are
						// skipped.
						for (Map.Entry entry : adLinearCreative.trackingEvents.entrySet()) {
							String eventKey = (String) entry.getKey();
							if (eventKey.contains("progress")) {
								String[] progressEvent = eventKey.split("-");
								double percentage = -1;

								if (progressEvent.length != 2) {
									YoLog.logChunkedMessage("Badly formed progress event in VAST/VMAP:" + eventKey);
								} else if (progressEvent[1].contains("%")) {
									// Drops the last character, assumed to be the '%', before
									// parsing the number.
									String parsedEventString = progressEvent[1].substring(0, progressEvent[1].length() - 1);

									Double parsedPercentage = null;

									try {
										parsedPercentage = Double.parseDouble(parsedEventString);
									} catch (Exception e) {
									}

									percentage = parsedPercentage != null ? parsedPercentage / 100 : -1;

									if (percentage < 0) {
										YoLog.logChunkedMessage("Badly formed percentage string in VAST/VMAP:" + progressEvent[1]);
									}
								} else {
									// A bad time yields the -1 default, which gives a negative
									// fraction, because buildLinearCreative keeps only creatives
									// with positive duration; the event is then skipped.
									long progressEventTime = ConversionUtils.parseTime(-1, progressEvent[1]);
									percentage = (double) progressEventTime / adLinearCreative.duration;
								}

								if (percentage >= 0) {
									ad.addProgressEvent(percentage, eventKey);
								}
							}
						}
					}

					// Each non-linear creative receives the tracker map of its NonLinearAds as
					// extras.
					NonLinearAds nonLinearAds = ad.nonLinearAds;
					for (NonLinearCreative nonLinear : (List<NonLinearCreative>) nonLinearAds.nonLinearCreatives) {
						nonLinear.extras = nonLinearAds.nonLinearTrackers;
					}

					if (adLinearCreative != null) {
						List<NonLinearCreative> nonLinears = Collections.unmodifiableList(nonLinearAds.nonLinearCreatives);
						InteractiveCreative interactive = adLinearCreative.interactiveCreative;

						// The interactive creative keeps only the non-linear creatives whose
						// apiFramework value equals its own, compared case-sensitively;
						// non-linears without an apiFramework are never linked.
						if (interactive != null) {
							/* Keep the non-linear creatives that share the interactive creative's apiFramework */
							interactive.nonLinearCreatives = new ArrayList<>();

							// Only the first apiFramework property is used, and with none the
							// interactive creative's list stays empty.
							VASTProperty interactiveFramework = null;
							for (VASTProperty property : (List<VASTProperty>) interactive.properties) {
								if (property.name.equals("apiFramework")) {
									interactiveFramework = property;
									break;
								}
							}

							if (interactiveFramework != null) {
								String framework = interactiveFramework.value;
								for (NonLinearCreative nonLinear : nonLinears) {
									VASTProperty nonLinearFramework = null;
									for (VASTProperty property : (List<VASTProperty>) nonLinear.properties) {
										if (property.name.equals("apiFramework")) {
											nonLinearFramework = property;
											break;
										}
									}

									if (nonLinearFramework != null && nonLinearFramework.value.equals(framework)) {
										interactive.nonLinearCreatives.add(nonLinear);
									}
								}
							}
						}
					}

					Session.SessionProperties properties = broker.getSessionProperties();
					// When session tracking is enabled, tracking tasks for the non-linear and
					// companion creatives are started from the session's initial sequence.
					if (properties.trackingEnabled) {
						int initialSequence = properties.initialSequence;

						// schedule the non-linear task immediately
						ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
						// Each task gets its own single-thread scheduled executor with zero delay.
						// shutdown() right after scheduling still lets the queued task run under
						// the default policy, after which the thread ends.
						CreativeTrackingTask nonLinearTrackingTask = new CreativeTrackingTask(nonLinearAds, initialSequence, 1);
						executor.schedule(nonLinearTrackingTask, 0L, TimeUnit.MILLISECONDS);
						executor.shutdown();

						// schedule the companion task immediately
						int initialCompanionSequence = properties.initialSequence;
						executor = Executors.newSingleThreadScheduledExecutor();
						CreativeTrackingTask companionTrackingTask = new CreativeTrackingTask(ad.companionAds, initialCompanionSequence, 0);
						executor.schedule(companionTrackingTask, 0L, TimeUnit.MILLISECONDS);
						executor.shutdown();
					}

					// Set on every advert of the break as part of building it, before the break is
					// filed.
					ad.viewed = true;
				}

				/* Don't add linear ad breaks with no startTime available for a linear break */
				boolean invalidLinearBreak = breakObject.breakType == AdBreak.BreakType.LINEAR && breakStart == -1L;
				// A linear break whose start is still -1 after broker resolution is logged and not
				// filed, whatever its contents.
				if (invalidLinearBreak) {
					YoLog.logChunked("Linear AdBreak is invalid - start position is unknown");
				}

				// A break is kept if it has adverts or vmap-level tracking reports; types other
				// than linear, non-linear and display are dropped without a log.
				if (!invalidLinearBreak && (!breakObject.adverts.isEmpty() || !breakObject.trackingReports.isEmpty())) {
					/* Break valid if it contains adverts with VAST or tracking reports found at the vmap:AdBreak level */
					switch (AdBreak.parseBreakType(breakData.breakType)) {
					case LINEAR:
						linearBreaks.add(breakObject);
						break;
					case NONLINEAR:
						nonLinearBreaks.add(breakObject);
						break;
					case DISPLAY:
						displayBreaks.add(breakObject);
						break;
					default:
						break;
					}
				} else {
					// An empty or invalid break that carried an early return still passes that
					// mark to the handler instead of being discarded silently.
					if (breakData.earlyReturn != 0) {
						earlyReturn = breakData.earlyReturn;
					} else {
						YoLog.logChunkedMessage("Discarding empty ad break");
					}
				}

				/* Reset breakData for next break */
				breakData.adverts = new ArrayList<>();
				// New collections are used because the built AdBreak was given this tracking map,
				// and reusing it would let the next break change it.
				breakData.trackingReports = new HashMap<>();
				breakData.event = null;
				breakData.startTime = 0;
				breakData.duration = 0;
				breakData.position = null;
				breakData.breakType = null;
				breakData.earlyReturn = 0;
				break;
			}
			case "vmap:Tracking":
				String eventKey = breakData.event;
				// Events not listed in Constant.breakEvents are dropped; repeated URLs for one
				// event are appended to a single report.
				if (!Arrays.asList(Constant.breakEvents).contains(eventKey)) {
					YoLog.logIf(64, "Discarding invalid vmap:Tracking event");
				} else {
					if (!TextUtils.isEmpty(text.trim())) {
						TrackingReport report = breakData.trackingReports.get(breakData.event);

						if (report == null) {
							report = new TrackingReport(breakData.event, text.trim());
							breakData.trackingReports.put(breakData.event, report);
						} else {
							report.addUrl(text.trim());
						}
					} else {
						YoLog.logChunkedMessage("Discarding empty VMAP tracking URL");
					}
				}
				break;
			}

			/* Second switch handles the <Ad> level tags */
			switch (name) {
			case "Ad":
				/* Ad complete, create an object and save */
				Advert advertObject = new Advert(advertData);

				// The rule depends on duration: an advert with no duration is kept only if it has
				// no linear creative, and one with a duration needs both a non-empty adId and a
				// linear creative.
				if (advertObject.hasNoDuration ? advertObject.linearCreative == null
						: !TextUtils.isEmpty(advertObject.adId) && advertObject.linearCreative != null) {
					breakData.adverts.add(advertObject);
				} else {
					YoLog.logChunkedMessage("Invalid advert, discarding (" + advertData.id + ")");
				}

				/* Reset advertData for next advert */
				advertData.creativeType = CreativeType.NONE;
				// Every per-advert field is reset, with collections replaced, because Advert was
				// built from these references and the next Ad must start empty.
				advertData.linearCreative = null;
				advertData.nonLinearAds = null;
				advertData.companionAds = null;
				advertData.extensionNode = null;
				advertData.xmlExtensionNodes = new ArrayList<>();
				advertData.properties = new ArrayList<>();
				advertData.sequence = 0;
				advertData.adType = null;
				advertData.adSystemVersion = null;
				advertData.advertiserId = null;
				advertData.authority = null;
				advertData.pricingModel = null;
				advertData.currency = null;
				advertData.surveyType = null;
				advertData.impressionReport = null;
				advertData.errorReport = null;
				advertData.viewableTrackers = new HashMap<>();
				advertData.verifications = new ArrayList<>();
				advertData.vendor = null;
				advertData.verificationTrackers = new HashMap<>();
				advertData.apiResources = new ArrayList<>();
				advertData.verificationParameters = null;
				advertData.id = null;
				advertData.filler = false;
				advertData.isNonLinearAd = false;
				advertData.wrapper = null;
				break;
			case "AdSystem":
			case "AdTitle":
			case "AdServingId":
			case "Category":
			case "Advertiser":
			case "Pricing":
			case "Survey":
			case "UniversalAdId":
			case "VerificationParameters":
			case "Verification":
			case "Description":
			case "Impression":
			case "Error": {
				// type is a local code that links the name switch to the action switch below and
				// has no meaning outside this method.
				int type = -1;

				switch (name) {
				case "AdSystem":
					type = 0;
					break;
				case "AdTitle":
					type = 1;
					break;
				case "AdServingId":
					type = 2;
					break;
				case "Category":
					type = 3;
					break;
				case "Advertiser":
					type = 4;
					break;
				case "Impression":
					type = 5;
					break;
				case "Pricing":
					type = 6;
					break;
				case "Survey":
					type = 7;
					break;
				case "Error":
					type = 8;
					break;
				case "Verification":
					type = 9;
					break;
				case "VerificationParameters":
					type = 10;
					break;
				case "UniversalAdId":
					type = 11;
					break;
				case "Description":
					type = 12;
					break;
				}

				switch (type) {
				case 0:
					// The version attribute comes from the AdSystem start tag, stored earlier in
					// advertData.
					advertData.properties.add(new VASTProperty("AdSystem", text.trim(), "version", advertData.adSystemVersion));
					break;
				case 1:
					String adTitle = text.trim();

					advertData.properties.add(new VASTProperty("AdTitle", adTitle));

					// Marks the advert as filler when the title text is exactly "filler".
					if ("filler".equals(adTitle)) {
						advertData.filler = true;
					}
					break;
				case 2:
					advertData.properties.add(new VASTProperty("AdServingId", text.trim()));
					break;
				case 3:
					advertData.properties.add(new VASTProperty("Category", text.trim(), "authority", advertData.authority));
					break;
				case 4:
					advertData.properties.add(new VASTProperty("Advertiser", text.trim(), "id", advertData.advertiserId));
					break;
				case 5:
					// Multiple Impression tags add URLs to one report; blank ones are logged and
					// skipped.
					if (!TextUtils.isEmpty(text.trim())) {
						if (advertData.impressionReport == null) {
							advertData.impressionReport = new TrackingReport(name, text.trim());
						} else {
							advertData.impressionReport.addUrl(text.trim());
						}
					} else {
						YoLog.logChunkedMessage("Discarding empty Impression");
					}
					break;
				case 6:
					// The model was upper-cased at the start tag. The property is kept only when
					// text, currency and model are all non-empty.
					if (!TextUtils.isEmpty(text.trim())) {
						VASTProperty pricingProperty = new VASTProperty("Pricing", text.trim(), "currency", advertData.currency);
						pricingProperty.attributes.put("model", advertData.pricingModel);

						if (TextUtils.isEmpty(advertData.currency) || TextUtils.isEmpty(advertData.pricingModel)) {
							/* The model and currency must both be set */
							YoLog.logChunkedMessage("Discarding invalid Pricing property");
						} else {
							advertData.properties.add(pricingProperty);
						}
					} else {
						YoLog.logChunkedMessage("Discarding empty Pricing property");
					}
					break;
				case 7:
					advertData.properties.add(new VASTProperty("Survey", text.trim(), "type", advertData.surveyType));
					break;
				case 8:
					if (!TextUtils.isEmpty(text.trim())) {
						if (advertData.errorReport == null) {
							advertData.errorReport = new TrackingReport(name, text.trim());
						} else {
							advertData.errorReport.addUrl(text.trim());
						}
					} else {
						YoLog.logChunkedMessage("Discarding empty Error");
					}
					break;
				case 9: {
					// AdVerification is built from the verification fields collected in advertData
					// during this Verification element, and is kept only with a vendor and at
					// least one resource.
					AdVerification avOm = new AdVerification(advertData);
					List resources;

					if (avOm.vendor != null && (resources = avOm.resources) != null && !resources.isEmpty()) {
						advertData.verifications.add(avOm);
					} else {
						YoLog.logChunkedMessage("Discarding invalid AdVerification");
					}

					/* Reset adVerification properties */
					advertData.verificationTrackers = new HashMap<>();
					// The per-verification collections are reset; vendor is not, because each
					// Verification start tag overwrites it, with null when absent.
					advertData.apiResources = new ArrayList<>();
					advertData.verificationParameters = null;

					break;
				}
				case 10:
					// Stored until the enclosing Verification closes, where AdVerification reads
					// it.
					advertData.verificationParameters = text.trim();
					break;
				case 11:
					// Each non-empty ID is paired with the idRegistry from its start tag; the list
					// stays until the Creative closes.
					if (!TextUtils.isEmpty(text.trim())) {
						creativeData.universalAdIds.add(new VASTProperty("UniversalAdId", text.trim(), "idRegistry",
								creativeData.idRegistry));
					} else {
						YoLog.logChunkedMessage("Discarding empty UniversalAdId URL");
					}
					break;
				case 12:
					advertData.properties.add(new VASTProperty("Description", text.trim()));
					break;
				}
				break;
			}
			case "Extensions":
				// By now each Extension has moved itself into the Extensions node, so the only
				// node left is stored as the advert's extension node.
				popXmlNode(true, false);
				break;
			case "CreativeExtensions":
				// Stores the remaining CreativeExtensions node as the creative or companion
				// extension node, chosen by the current creative type.
				popXmlNode(false, false);
				break;
			case "MediaFile":
				// When several MediaFile tags appear, the last one's text wins.
				creativeData.mediaFileUrl = text.trim();
				break;
			case "Creative": {
				/* Creative complete, reset creative data for next one */
				creativeData.adId = null;
				// Creative identity and extension data are cleared only here; reset() then clears
				// the per-element fields.
				creativeData.id = null;
				creativeData.sequence = 0;
				creativeData.universalAdIds = new ArrayList<>();
				creativeData.idRegistry = null;
				creativeData.extensionNodes = new ArrayList<>();
				creativeData.creativeNode = null;
				creativeData.reset();
				break;
			}
			case "CompanionAds":
				// Hands the collected companions to CompanionAds and starts a new list so the
				// built object is not changed later.
				advertData.companionAds = new CompanionAds(companionData.required, companionData.companions);
				companionData.required = null;
				companionData.companions = new ArrayList<>();
				break;
			case "NonLinearAds":
				// Packs the collected non-linear creatives and trackers for the advert and starts
				// new collections for the next NonLinearAds.
				advertData.nonLinearAds = new NonLinearAds(nonLinearData.trackingReports, nonLinearData.nonLinearCreatives);
				nonLinearData.nonLinearCreatives = new ArrayList<>();
				nonLinearData.trackingReports = new HashMap<>();
				break;
			default:
				break;
			}

			/* Third switch handles resources */
			switch (name) {
			case "StaticResource":
				// Valid resources are placed by the same context order as the start tag and break
				// out early; an invalid one falls through to the shared log line.
				if (!iconClickFallbackData.properties.isEmpty()) {
					Resource resource = new Resource(text.trim(), iconClickFallbackData.creativeType);
					if (resource.isValid()) {
						iconClickFallbackData.resource = resource;
						break;
					}
				} else if (!iconData.properties.isEmpty()) {
					Resource resource = new Resource(text.trim(), iconData.creativeType);
					if (resource.isValid()) {
						iconData.resources.add(resource);
						break;
					}
				} else {
					Resource resource = new Resource(text.trim(), creativeData.creativeType);
					if (resource.isValid()) {
						creativeData.staticResources.add(resource);
						break;
					}
				}

				YoLog.logChunkedMessage("Discarding invalid StaticResource");
				break;
			case "HTMLResource":
				// HTML and iframe resources check only the icon context, so inside a fallback
				// image they go to the enclosing icon.
				if (!iconData.properties.isEmpty()) {
					iconData.resources.add(new Resource(text.trim(), iconData.xmlEncoded));
				} else {
					creativeData.staticResources.add(new Resource(text.trim(), creativeData.xmlEncoded));
				}
				break;
			case "IFrameResource":
				if (!iconData.properties.isEmpty()) {
					iconData.resources.add(new Resource(text.trim()));
				} else {
					creativeData.staticResources.add(new Resource(text.trim()));
				}
				break;
			case "ExecutableResource":
				// An executable resource is kept only with both apiFramework and type; the
				// attributes are cleared either way so they cannot carry over to the next
				// resource.
				if (advertData.apiFramework != null && advertData.resourceType != null) {
					VASTProperty executableProperty = new VASTProperty("ExecutableResource", text.trim(), "apiFramework",
							advertData.apiFramework);
					executableProperty.attributes.put("type", advertData.resourceType);
					advertData.apiResources.add(executableProperty);
				}
				advertData.apiFramework = null;
				advertData.resourceType = null;
				break;
			case "JavaScriptResource":
				// A JavaScript resource needs both apiFramework and browserOptional; without
				// browserOptional it is dropped.
				if (advertData.apiFramework != null && advertData.browserOptional != null) {
					VASTProperty javaScriptProperty = new VASTProperty("JavaScriptResource", text.trim(), "apiFramework",
							advertData.apiFramework);
					javaScriptProperty.attributes.put("browserOptional", advertData.browserOptional);
					advertData.apiResources.add(javaScriptProperty);
				}
				advertData.apiFramework = null;
				advertData.browserOptional = null;
				break;
			case "InteractiveCreativeFile":
				// The file URL pairs with the InteractiveCreativeFile attributes in
				// buildLinearCreative, which rejects the interactive creative if it is empty.
				creativeData.interactiveCreativeFile = text.trim();
				break;
			}

			/* Fourth switch handles resource data */
			switch (name) {
			case "ClickThrough":
			case "NonLinearClickThrough":
			case "CompanionClickThrough":
				// All three click-through variants write the one creative field, which the
				// enclosing Linear, NonLinear or Companion reads when it closes.
				creativeData.clickThroughUrl = text.trim();
				break;
			case "ClickTracking":
				// Linear, non-linear and companion click tracking share one list; only the log
				// messages differ.
				if (!TextUtils.isEmpty(text.trim())) {
					creativeData.clickTrackingUrls.add(text.trim());
				} else {
					YoLog.logChunkedMessage("Discarding empty click tracking URL");
				}
				break;
			case "NonLinearClickTracking":
				if (!TextUtils.isEmpty(text.trim())) {
					creativeData.clickTrackingUrls.add(text.trim());
				} else {
					YoLog.logChunkedMessage("Discarding empty Nonlinear click tracking URL");
				}
				break;
			case "CompanionClickTracking":
				if (!TextUtils.isEmpty(text.trim())) {
					creativeData.clickTrackingUrls.add(text.trim());
				} else {
					YoLog.logChunkedMessage("Discarding empty Companion click tracking URL");
				}
				break;
			case "CustomClick":
				if (!TextUtils.isEmpty(text.trim())) {
					creativeData.customClickUrls.add(text.trim());
				} else {
					YoLog.logChunkedMessage("Discarding empty custom click URL");
				}
				break;
			case "IconClickThrough":
				// Icon clicks are kept apart from creative clicks because the icon has its own
				// context that is open at this point.
				iconData.clickThroughUrl = text.trim();
				break;
			case "IconClickTracking":
				if (!TextUtils.isEmpty(text.trim())) {
					iconData.clickTrackingUrls.add(text.trim());
				} else {
					YoLog.logChunkedMessage("Discarding empty Icon click tracking URL");
				}
				break;
			case "IconViewTracking":
				if (!TextUtils.isEmpty(text.trim())) {
					iconData.viewTrackingUrls.add(text.trim());
				} else {
					YoLog.logChunkedMessage("Discarding empty Icon view tracking URL");
				}
				break;
			case "AltText":
				// Alt text goes to the fallback image while one is open, otherwise to the
				// creative.
				if (!iconClickFallbackData.properties.isEmpty()) {
					iconClickFallbackData.altText = text.trim();
				} else {
					creativeData.altText = text.trim();
				}
				break;
			case "AdParameters":
				// Fills in the value of the property created by the AdParameters start tag.
				creativeData.adParameters.value = text.trim();
				break;
			case "Duration":
				creativeData.duration = text.trim();
				break;
			case "Tracking":
				// Blank URLs are logged and dropped; a non-blank one must also build a
				// java.net.URL, so unknown schemes or relative paths are rejected.
				if (!TextUtils.isEmpty(text.trim())) {
					try {
						new URL(text.trim());
					} catch (MalformedURLException e) {
						YoLog.logChunkedMessage("Discarding invalid tracking URL " + text.trim());
						break;
					}
					HashMap<String, TrackingReport> reportsMap = null;

					// Routing order: verification events first, whatever the creative type; then
					// linear standard and progress events; then linear interactive events; then
					// companion and non-linear events. A URL matching none of these is dropped
					// without a log.
					if (Arrays.asList(Constant.verificationEvents).contains(creativeData.eventName)) {
						reportsMap = advertData.verificationTrackers;
					} else if (advertData.creativeType == CreativeType.LINEAR
							&& (Arrays.asList(Constant.trackingEvents).contains(creativeData.eventName) || creativeData.eventName
									.startsWith("progress"))) {
						reportsMap = creativeData.trackingReports;
					} else if (advertData.creativeType == CreativeType.LINEAR
							&& Arrays.asList(Constant.interactiveEvents).contains(creativeData.eventName)) {
						// Interactive events share a single report under the first interactive
						// event name seen, with later URLs appended to it.
						TrackingReport report = creativeData.trackingReport;

						if (report == null) {
							creativeData.trackingReport = new TrackingReport(creativeData.eventName, text.trim());
						} else {
							report.addUrl(text.trim());
						}
					} else if (advertData.creativeType == CreativeType.COMPANION
							&& Arrays.asList(Constant.creativeViewEvents).contains(creativeData.eventName)) {
						reportsMap = creativeData.trackingReports;
					} else if (advertData.creativeType == CreativeType.NONLINEAR
							&& Arrays.asList(Constant.nonLinearEvents).contains(creativeData.eventName)) {
						reportsMap = nonLinearData.trackingReports;
					}

					if (reportsMap != null) {
						TrackingReport report = reportsMap.get(creativeData.eventName);

						if (report == null) {
							// A progress report is named "progress" but keyed by its full name, so
							// "progress-25%" and "progress-50%" stay separate reports.
							if (creativeData.eventName.contains("progress")) {
								report = new TrackingReport("progress", text.trim());
							} else {
								report = new TrackingReport(creativeData.eventName, text.trim());
							}
							reportsMap.put(creativeData.eventName, report);
						} else {
							report.addUrl(text.trim());
						}
					}
				} else {
					YoLog.logChunkedMessage("Discarding empty tracking URL");
				}
				break;
			case "NotViewable":
			case "ViewUndetermined":
			case "Viewable":
				if (!TextUtils.isEmpty(text.trim())) {
					// Repeated URLs for the same viewability tag are appended to one report.
					TrackingReport report = advertData.viewableTrackers.get(name);

					if (report == null) {
						report = new TrackingReport(name, text.trim());
						advertData.viewableTrackers.put(name, report);
					} else {
						report.addUrl(text.trim());
					}
				} else {
					YoLog.logChunkedMessage("Discarding empty ViewableImpression URL");
				}
				break;
			case "Linear":
				// The Linear object is built when its tag closes, after all its clicks, resources,
				// tracking and interactive data have been collected.
				buildLinearCreative();
				break;
			case "Icon":
				VideoClicks clicks = null;

				// No clicks object is made when there is neither a click-through nor view
				// tracking; with view tracking only, the click fields are null.
				if (TextUtils.isEmpty(iconData.clickThroughUrl) && iconData.viewTrackingUrls.isEmpty()) {
					clicks = null;
				} else if (TextUtils.isEmpty(iconData.clickThroughUrl)) {
					clicks = new VideoClicks(null, null, iconData.viewTrackingUrls);
				} else {
					clicks = new VideoClicks(iconData.clickThroughUrl, iconData.clickTrackingUrls, iconData.viewTrackingUrls);
				}

				IndustryIcon icon = new IndustryIcon(iconData.properties, iconData.resources, clicks, iconData.fallbackImages, broker);

				VASTProperty width = null, height = null, program = null, xPosition = null, yPosition = null;

				// Finds the required layout attributes; empty values count as missing.
				for (VASTProperty property : (List<VASTProperty>) icon.properties) {
					String propertyValue = property.value;
					String propertyType = property.name;
					if ("width".equals(propertyType) && !TextUtils.isEmpty(propertyValue)) {
						width = property;
					} else if ("height".equals(propertyType) && !TextUtils.isEmpty(propertyValue)) {
						height = property;
					} else if ("program".equals(propertyType) && !TextUtils.isEmpty(propertyValue)) {
						program = property;
					} else if ("xPosition".equals(propertyType) && !TextUtils.isEmpty(propertyValue)) {
						xPosition = property;
					} else if ("yPosition".equals(propertyType) && !TextUtils.isEmpty(propertyValue)) {
						yPosition = property;
					}
				}

				// An icon is kept only with width, height, program, xPosition, yPosition and at
				// least one resource type; it is then reset in either case.
				if (width == null || height == null || program == null || xPosition == null || yPosition == null
						|| icon.resourcesByType.size() <= 0) {
					YoLog.logChunkedMessage("Discarding invalid Icon");
				} else {
					creativeData.icons.add(icon);
				}

				// Emptying properties also closes the icon context, so later resources route to
				// the creative again.
				iconData.properties = new ArrayList<>();
				iconData.resources = new ArrayList<>();

				iconData.clickThroughUrl = null;
				iconData.creativeType = null;
				iconData.clickTrackingUrls = new ArrayList<>();
				iconData.fallbackImages = new ArrayList<>();
				iconData.viewTrackingUrls = new ArrayList<>();
				iconData.xmlEncoded = false;

				break;
			case "IconClickFallbackImage":
				IconClickFallbackImage iconClickFallbackImage = new IconClickFallbackImage(iconClickFallbackData.properties,
						iconClickFallbackData.altText, iconClickFallbackData.resource);
				// A fallback image needs a valid size plus alt text or a resource; resetting its
				// properties afterwards closes the fallback context.
				boolean validSize = CreativeUtils.hasValidSize(iconClickFallbackImage.properties);

				if (validSize && (!TextUtils.isEmpty(iconClickFallbackImage.altText) || iconClickFallbackImage.resource != null)) {
					iconData.fallbackImages.add(iconClickFallbackImage);
				} else {
					YoLog.logChunkedMessage("Discarding invalid IconClickFallbackImage");
				}

				iconClickFallbackData.properties = new ArrayList<>();
				iconClickFallbackData.resource = null;
				iconClickFallbackData.creativeType = null;
				iconClickFallbackData.altText = null;
				break;
			case "Companion":
				VideoClicks videoClicks = null;

				// Click tracking is attached only when a click-through URL exists.
				if (!TextUtils.isEmpty(creativeData.clickThroughUrl)) {
					videoClicks = new VideoClicks(creativeData.clickThroughUrl, creativeData.clickTrackingUrls, null);
				}

				// Create a new CompanionCreative
				CompanionCreative companionCreative = new CompanionCreative(creativeData, videoClicks, creativeData.staticResources,
						creativeData.trackingReports, broker);

				// && binds before ||, so a companion is valid with a valid size and some resource,
				// or with tracking URLs alone.
				boolean validCompanion = CreativeUtils.hasValidSize(companionCreative.properties) && companionCreative.resourcesByType.size() > 0
						|| !companionCreative.trackingUrls.isEmpty();

				if (validCompanion) {
					companionData.companions.add(companionCreative);
				} else {
					YoLog.logChunkedMessage("Discarding invalid Companion");
				}

				// Reset creativeData after new Companion added
				creativeData.reset();
				break;
			case "NonLinear":
				VideoClicks nonLinearVideoClicks = null;

				if (!TextUtils.isEmpty(creativeData.clickThroughUrl)) {
					nonLinearVideoClicks = new VideoClicks(creativeData.clickThroughUrl, creativeData.clickTrackingUrls, null);
				}

				// Create a new NonLinearCreative
				NonLinearCreative nonLinearCreative = new NonLinearCreative(creativeData, nonLinearVideoClicks,
						creativeData.staticResources, broker);

				// Unlike companions, a non-linear creative always needs a valid size and at least
				// one resource; tracking alone is not enough.
				boolean validNonLinear = CreativeUtils.hasValidSize(nonLinearCreative.properties) && nonLinearCreative.resourcesByType.size() > 0;

				if (validNonLinear) {
					nonLinearData.nonLinearCreatives.add(nonLinearCreative);
				} else {
					YoLog.logChunkedMessage("Discarding invalid NonLinear");
				}

				// Reset creativeData after new Non-Linear creative added
				creativeData.reset();

				break;
			}

			// After every tag, make sure the text is cleared
			text = null;
		}

		/* Construct the LinearCreative object from the captured Linear and InteractiveCreativeFile data */
		public final void buildLinearCreative() {
			// Builds the Linear from creativeData when Linear closes. Clicks exist when there is a
			// click-through or a custom click; without a click-through, tracking URLs are not
			// attached.
			VideoClicks linearVideoClicks = null;

			if (!TextUtils.isEmpty(creativeData.clickThroughUrl) || !creativeData.customClickUrls.isEmpty()) {
				if (TextUtils.isEmpty(creativeData.clickThroughUrl)) {
					linearVideoClicks = new VideoClicks(null, null, creativeData.customClickUrls);
				} else {
					linearVideoClicks = new VideoClicks(creativeData.clickThroughUrl, creativeData.clickTrackingUrls,
							creativeData.customClickUrls);
				}
			}

			InteractiveCreative interactiveCreative = null;

			// A non-empty interactive list means InteractiveCreativeFile attributes were seen; the
			// interactive creative is dropped if the file URL text is empty.
			if (!creativeData.interactiveProperties.isEmpty()) {
				interactiveCreative = new InteractiveCreative(creativeData.interactiveCreativeFile, creativeData.interactiveProperties,
						broker, creativeData.trackingReport);

				if (TextUtils.isEmpty(creativeData.interactiveCreativeFile)) {
					YoLog.logChunkedMessage("Discarding invalid InteractiveCreative");
					interactiveCreative = null;
				}
			}

			LinearCreative linearCreative = new LinearCreative(creativeData, linearVideoClicks, interactiveCreative, broker);

			// Only a creative with positive duration is stored on the advert, which the Ad end
			// check and the progress maths both rely on.
			if (linearCreative.duration > 0L) {
				advertData.linearCreative = linearCreative;
			} else {
				YoLog.logChunkedMessage("Discarding invalid LinearCreative");
			}

			/* Reset values */
			creativeData.reset();
		}

		/**
		 * Missing or empty attributes are skipped, so the list holds only attributes that carry
		 * values.
		 */
		public final void addInteractiveProperty(String name, HashMap map) {
			String valueString = (String) map.get(name);

			if (!TextUtils.isEmpty(valueString)) {
				creativeData.interactiveProperties.add(new VASTProperty(name, valueString));
			}
		}

		/**
		 * Same rule as addInteractiveProperty; because empty values are skipped, an Icon with none
		 * of the listed attributes never opens the icon context.
		 */
		public final void addIconProperty(String name, HashMap map) {
			String value = (String) map.get(name);
			if (!TextUtils.isEmpty(value)) {
				iconData.properties.add(new VASTProperty(name, value));
			}
		}

		/**
		 * Companion creatives keep their extension nodes apart so the Companion reset clears them
		 * without touching the creative's own.
		 */
		public final void addCreativeNode(XmlNode node) {
			if (advertData.creativeType == CreativeType.COMPANION) {
				creativeData.companionExtensionNodes.add(node);
			} else {
				creativeData.extensionNodes.add(node);
			}
		}

		/**
		 * The raw text is always stored for endTag to read; it is trimmed only when copied into an
		 * extension node.
		 */
		public final void text(String text) {
			this.text = text;
			if (inExtension || inCreativeExtension) {
				// Whitespace-only text, such as indentation between tags, is ignored so it does
				// not overwrite a node's content.
				if (!TextUtils.isEmpty(text.trim())) { // Otherwise we're not interested
					/* Contained within an extension tag, update the latest XML node */
					List<XmlNode> extensions;
					if (inExtension) {
						extensions = advertData.xmlExtensionNodes;
					} else if (advertData.creativeType == CreativeType.COMPANION) {
						extensions = creativeData.companionExtensionNodes;
					} else {
						extensions = creativeData.extensionNodes;
					}

					// Text goes to the innermost open node and replaces any text it already had,
					// so the last non-blank run wins.
					if (!extensions.isEmpty()) {
						extensions.get(extensions.size() - 1).text = this.text.trim();
					}
				}
			}
		}

		public final void closeNode(String name) {
			if (inExtension) {
				/* Inside an extension tag, read tags until it's done */
				int arraySize = advertData.xmlExtensionNodes.size();
				// A stack of size 2 means the Extension itself is closing. For Extensions,
				// Extension, Foo and Bar, closing Bar moves it into Foo, closing Foo moves it into
				// Extension, and closing Extension moves it into Extensions and ends capture.
				if (arraySize == 2) {
					/* Extension complete */
					popXmlNode(true, true);
					inExtension = false;
				} else if (arraySize > 0) {
					// An end tag whose name does not match the top node is ignored, leaving the
					// stack unchanged.
					if (name.equals(advertData.xmlExtensionNodes.get(arraySize - 1).tagName)) {
						/* End of nested node */
						popXmlNode(true, true);
					}
				}
			} else {
				// Creative extensions use the same depth rule on the list chosen by the current
				// creative type.
				List<XmlNode> extensions;
				if (advertData.creativeType == CreativeType.COMPANION) {
					extensions = creativeData.companionExtensionNodes;
				} else {
					extensions = creativeData.extensionNodes;
				}

				int arraySize = extensions.size();
				if (arraySize == 2) {
					/* Extension complete */
					popXmlNode(false, true);
					inCreativeExtension = false;
				} else if (arraySize > 0) {
					if (name.equals(extensions.get(arraySize - 1).tagName)) {
						/* End of nested node */
						popXmlNode(false, true);
					}
				}
			}
		}

		/**
		 * Removes the top node of the chosen list. Inner nodes become children of the node beneath
		 * them, which needs at least two entries; a top-level node is stored as the finished
		 * extension.
		 */
		public final void popXmlNode(boolean isAdExtension, boolean isInnerTag) {
			List<XmlNode> extensions;
			if (isAdExtension) {
				extensions = advertData.xmlExtensionNodes;
			} else {
				if (advertData.creativeType == CreativeType.COMPANION) {
					extensions = creativeData.companionExtensionNodes;
				} else {
					extensions = creativeData.extensionNodes;
				}
			}

			/* Remove the extension from the arrayList */
			int extensionIndex = extensions.size();
			// The list must not be empty here: the callers only pop after a matching push.
			XmlNode xmlNode = extensions.get(extensionIndex - 1);
			extensions.remove(extensionIndex - 1);

			if (isInnerTag) {
				/* Add the inner tag to its parent */
				extensions.get(extensionIndex - 2).children.add(xmlNode);
			} else {
				/* Store the completed top-level node */
				if (isAdExtension) {
					// Top-level storage depends on the creative type at close time, matching the
					// list the node was pushed onto.
					advertData.extensionNode = xmlNode;
				} else if (advertData.creativeType == CreativeType.COMPANION) {
					creativeData.companionNode = xmlNode;
				} else {
					creativeData.creativeNode = xmlNode;
				}
			}
		}
	}
}
