/*
 * Resolves VAST wrapper chains for every wrapped ad in a PulseAdContext, one ad at a time, then
 * hands the whole context to the session listener. The constructor collects ads whose wrapped flag
 * is set and whose wrappers list is non-empty, and starts resolveAd on the first of them;
 * WaterfallStep starts each later ad once the previous one finishes. resolveAd tries an ad's
 * wrappers in list order through followWrapper, which fetches and parses each wrapperUrl until it
 * reaches an ad without one. Success merges the fetched ad into the original ad; failure fires
 * error trackers and falls through to the next wrapper, all within one time budget per ad.
 */
package com.velmenix.pulse;

import java.util.ArrayList;
import java.util.Collections;

final class AdWaterfallRequest extends Request {
  /**
   * Shared by every instance and created by the first constructor call; the resolve paths use it
   * without a null check, so a constructor must have run first.
   */
  public static EventTracker tracker;
  
  /**
   * Static, so each constructor call overwrites the value that every instance's VASTParser.parse
   * calls read.
   */
  public static boolean passback = true;

  public interface ResolveCallback {
    void onResolved(Ad ad);

    /**
     * errorKind is null when followWrapper has already fired trackers for the failure (parse error
     * or empty VAST response), so resolveAd fires none of its own for it.
     */
    void onError(Ad ad, Error error, TrackingError.ErrorKind errorKind);
  }

  public interface CompletionCallback {
    void onComplete();
  }

  // Seconds left of the timeout since beganAt, never below zero.
  public static float remainingTime(float timeout, long beganAt) {
    // timeout is in seconds and beganAt is a System.nanoTime value: with timeout 5 and 2 s elapsed
    // this gives 3; after 6 s it gives 0.
    return Math.max(0.0F, timeout - (float)(System.nanoTime() - beganAt) / 1.0E9F);
  }

  /**
   * Copies type and passbackIndex onto to. The loop reads both creative lists at the same
   * positions, so to needs at least as many linear creatives as from, or get throws
   * IndexOutOfBoundsException.
   */
  public static void copyAdState(Ad from, Ad to) {
    from.getClass();
    to.getClass();
    to.type = from.type;
    to.passbackIndex = from.passbackIndex;
    for (int i = 0, imax = from.linearCreatives.size(); i < imax; ++i) {
      LinearCreative fromCreative = (LinearCreative)Collections.unmodifiableList(from.linearCreatives).get(i);
      LinearCreative toCreative = (LinearCreative)Collections.unmodifiableList(to.linearCreatives).get(i);
      fromCreative.getClass();
      toCreative.getClass();
    }
  }

  /**
   * Merges from into to in place. Lists are appended to without deduplication, and the appended
   * items are the same objects that from holds.
   */
  public static void mergeAd(Ad from, Ad to, boolean excessiveCopy) {
    // Without this early return, merging an ad into itself would iterate lists while appending to
    // them.
    if (from == to) {
      return;
    }
    to.sequence = from.sequence;
    to.context.merge(from.context);
    if (to.type != Ad.Type.INVENTORY) {
      for (int i = 0, imax = Collections.unmodifiableList(from.linearCreatives).size(); i < imax; ++i) {
        LinearCreative fromCreative = (LinearCreative)Collections.unmodifiableList(from.linearCreatives).get(i);
        // Example: from has 3 linear creatives and to has 1; index 0 is merged into to's creative,
        // and indices 1 and 2 are appended as they are.
        if (i >= Collections.unmodifiableList(to.linearCreatives).size()) {
          fromCreative.getClass();
          to.linearCreatives.add(fromCreative);
          continue;
        } 
        LinearCreative toCreative = (LinearCreative)Collections.unmodifiableList(to.linearCreatives).get(i);
        toCreative.context.merge(fromCreative.context);
        toCreative.clickTrackings.addAll(fromCreative.clickTrackings);
        if (excessiveCopy) {
          toCreative.duration = fromCreative.duration;
          UniversalAdId uaid = toCreative.universalAdId;
          fromCreative.universalAdId.getClass();
          uaid.getClass();
        } 
      } 
      ArrayList<NonLinearCreative> fromCreativeList = from.nonLinearCreatives;
      if (fromCreativeList.size() > 0) {
        ArrayList<NonLinearCreative> toCreativeList = to.nonLinearCreatives;
        for (NonLinearCreative creative : fromCreativeList) {
          creative.getClass();
          toCreativeList.add(creative);
        } 
      } 
    } 
    if (excessiveCopy) {
      if (from.extensions != null)
        to.extensions.getClass(); 
      ArrayList<AdCategory> fromAdCategoryList = from.categories;
      if (fromAdCategoryList.size() > 0) {
        ArrayList<AdCategory> toAdCategoryList = to.categories;
        for (AdCategory adCategory : fromAdCategoryList)
          toAdCategoryList.add(adCategory); 
      } 
      AdPricing fromPricing = from.pricing;
      // When from has pricing, to.pricing must be non-null or getClass throws
      // NullPointerException; model and price are overwritten, not combined.
      if (fromPricing != null) {
        AdPricing toPricing = to.pricing;
        toPricing.getClass();
        toPricing.model = fromPricing.model;
        toPricing.setPrice(fromPricing.price);
      } 
      ArrayList<AdVerification> fromAdVerificationList = from.verifications;
      if (fromAdVerificationList.size() > 0) {
        ArrayList<AdVerification> toAdVerificationList = to.verifications;
        for (AdVerification adVerification : fromAdVerificationList)
          toAdVerificationList.add(adVerification); 
      } 
      ArrayList<AdSurvey> fromAdSurveyList = from.surveys;
      if (fromAdSurveyList.size() > 0) {
        ArrayList<AdSurvey> toAdSurveyList = to.surveys;
        for (AdSurvey adSurvey : fromAdSurveyList)
          toAdSurveyList.add(adSurvey); 
      } 
    } 
  }

  // Resolves the first pending wrapper of the ad; on failure moves on to the next one in the chain.
  public final void resolveAd(final Ad ad, final float timeout, final long beganAt, final AdRequester.AdListener listener) {
    // Each call tries only the head of ad.wrappers, the queue of remaining passbacks, which
    // shrinks by one on every outcome.
    final Ad nextAd = (Ad)ad.wrappers.get(0);
    // True when the ad's overall remaining budget is tighter than the wrapper's own timeout, e.g.
    // 2 s left against a 3 s wrapper timeout; it selects PASSBACK_TIMEOUT_ERROR over
    // WRAPPER_TIMEOUT_ERROR when time runs out.
    final boolean timedOut = (remainingTime(timeout, beganAt) <= nextAd.timeout);
    // The wrapper gets the smaller limit and a fresh start time, while beganAt keeps measuring the
    // ad's total budget.
    followWrapper(nextAd, Math.min(remainingTime(timeout, beganAt), nextAd.timeout), System.nanoTime(), new ResolveCallback() {
          public final void onResolved(Ad updatedNextAd) {
            ad.wrappers.remove(0);
            // Merging before copyAdState means the INVENTORY check inside mergeAd sees the ad's
            // type from before it takes the wrapper's type.
            AdWaterfallRequest.mergeAd(updatedNextAd, ad, true);
            AdWaterfallRequest.copyAdState(nextAd, ad);
            ad.wrapped = true;
            if (ad.type == Ad.Type.INVENTORY) {
              EventKey eventKey = new EventKey(EventType.IMPRESSION);
              // An ad that ends up as INVENTORY has its IMPRESSION trackers removed before the
              // listener sees it.
              ad.context.trackers.remove(eventKey);
            } 
            listener.onAdResolved(ad);
          }

          public final void onError(Ad recentAd, Error error, TrackingError.ErrorKind errorKind) {
            ad.wrappers.remove(0);
            // With under 10 ms left, all but the last queued wrapper are dropped, so the chain
            // jumps to the final entry. When no entry remains, the ad goes to the listener as it is.
            if (AdWaterfallRequest.remainingTime(timeout, beganAt) <= 0.01D) {
              ArrayList<Ad> wrappers = ad.wrappers;
              AdWaterfallRequest.this.getClass();
              if (!wrappers.isEmpty())
                wrappers.subList(0, wrappers.size() - 1).clear();
              AdWaterfallRequest.tracker.fireTrackers(
                  timedOut ? TrackingError.PulseError.PASSBACK_TIMEOUT_ERROR : TrackingError.PulseError.WRAPPER_TIMEOUT_ERROR, nextAd, 
                  nextAd.passbackIndex);
            } else if (errorKind == TrackingError.ErrorKind.WRAPPER_ERROR) {
              AdWaterfallRequest.tracker.fireTrackers(TrackingError.PulseError.WRAPPER_ERROR, nextAd, nextAd.passbackIndex);
            } else if (errorKind == TrackingError.ErrorKind.WRAPPER_TIMEOUT_ERROR) {
              AdWaterfallRequest.tracker.fireTrackers(TrackingError.PulseError.WRAPPER_TIMEOUT_ERROR, nextAd, 
                  nextAd.passbackIndex);
            } 
            if (ad.wrappers.isEmpty()) {
              listener.onAdResolved(ad);
              return;
            }
            Ad nextWrapper = (Ad)ad.wrappers.get(0);
            SessionContext recentContext = recentAd.context;
            SessionContext nextContext = nextWrapper.context;
            // Only the plain urls of the failed ad's INVENTORY set are cleared; its additionalUrls
            // are left as they are.
            TrackerSet inventoryTrackers = recentContext.getTrackers(EventType.INVENTORY);
            if (inventoryTrackers != null)
              inventoryTrackers.urls.clear();
            EventKey inventoryKey = new EventKey(EventType.INVENTORY);
            // The failed ad's INVENTORY trackers pass to the next wrapper; a non-inventory wrapper
            // also receives them under IMPRESSION.
            nextContext.copyTrackers(recentContext, inventoryKey, inventoryKey);
            if (nextWrapper.type != Ad.Type.INVENTORY)
              nextContext.copyTrackers(recentContext, new EventKey(EventType.INVENTORY), new EventKey(EventType.IMPRESSION)); 
            // Passing the same timeout and beganAt makes every passback of one ad share one
            // budget.
            AdWaterfallRequest.this.resolveAd(ad, timeout, beganAt, new AdRequester.AdListener() {
                  public final void onAdResolved(Ad resolvedAd) {
                    listener.onAdResolved(resolvedAd);
                  }
                });
          }
        });
  }

  // Fetches and parses the wrapper's VAST response until an ad without a wrapper URL is reached.
  public final void followWrapper(final Ad ad, final float timeout, final long beganAt, final ResolveCallback callback) {
    // An ad with no wrapperUrl ends the chain and resolves synchronously, before any request is
    // made.
    if (ad.wrapperUrl == null) {
      callback.onResolved(ad);
      return;
    } 
    if (requestedUrls == null)
      requestedUrls = new ArrayList<>(); 
    // Every URL fetched by this request accumulates here and is attached to the log items below.
    requestedUrls.add(ad.wrapperUrl);
    send(ad.wrapperUrl, remainingTime(timeout, beganAt), new HTTPRequest.ResponseCallback() {
          public final void onResponse(String responseBody) {
            Ad nextAd;
            try {
              nextAd = VASTParser.parse(responseBody, passback);
            } catch (PulseException e) {
              logDispatcher.dispatch(new LogItem(LogItem.Source.AD, LogItem.Event.INVALID_RESPONSE, e.error, requestedUrls));
              // The wrapper's own context records the failure and its trackers fire here, which is
              // why null is passed as errorKind.
              ad.context.reportError(TrackingError.ErrorKind.XML_PARSING_ERROR);
              AdWaterfallRequest.tracker.fireTrackers(TrackingError.PulseError.XML_PARSING_ERROR, ad, ad.passbackIndex);
              callback.onError(ad, e.error, null);
              return;
            } 
            // A parsed ad of type INVENTORY means the response held no ad; its context absorbs the
            // wrapper's context before the error is reported on it.
            if (nextAd.type == Ad.Type.INVENTORY) {
              SessionContext currentContext = ad.context;
              SessionContext nextContext = nextAd.context;
              nextContext.merge(currentContext);
              nextContext.reportError(TrackingError.ErrorKind.NO_VAST_RESPONSE_ERROR);
              AdWaterfallRequest.tracker.fireTrackers(TrackingError.PulseError.NO_VAST_RESPONSE_ERROR, ad, ad.passbackIndex);
              Error error = new Error("Core", 20, "No ads in VAST response.");
              logDispatcher.dispatch(
                  new LogItem(LogItem.Source.AD, LogItem.Event.NO_AD_RESPONSE, 
                    error, requestedUrls));
              // The INVENTORY ad, not the wrapper, becomes recentAd in resolveAd, so its INVENTORY
              // trackers are the ones carried to the next passback.
              callback.onError(nextAd, error, null);
            } else {
              // Copies the wrapper's data into the fetched ad without excessiveCopy, then follows
              // that ad's own wrapperUrl under the same budget.
              mergeAd(ad, nextAd, false);
              followWrapper(nextAd, timeout, beganAt, callback);
            } 
          }

          public final void onError(Error error) {
            TrackingError.ErrorKind errorKind = TrackingError.ErrorKind.WRAPPER_ERROR;
            AdWaterfallRequest.this.getClass();
            // Errors with code -1001 in domain Request count as wrapper timeouts; every other
            // transport failure counts as a wrapper error.
            if (error.code == -1001 && error.domain.equals("Request"))
              errorKind = TrackingError.ErrorKind.WRAPPER_TIMEOUT_ERROR; 
            ad.context.reportError(errorKind);
            callback.onError(ad, error, errorKind);
          }
        });
  }

  /**
   * The session listener can run before this constructor returns: directly when no ad needs
   * resolving, or when every chain resolves synchronously.
   */
  public AdWaterfallRequest(PulseAdContext adContext, final AdRequester.SessionListener listener, LogDispatcher logDispatcher, boolean passback) {
    super(logDispatcher, LogItem.Source.AD);
    this.passback = passback;
    if (tracker == null)
      tracker = new EventTracker(); 
    final ArrayList<Ad> wrappedAds = new ArrayList();
    final ArrayList<Ad> ads = new ArrayList();
    // Flattens breaks, their sequences and each sequence's ads into one list, keeping that order.
    for (AdGroup adGroup : (ArrayList<AdGroup>) adContext.breaks) {
      for (PulseAdPodContext podContext : adGroup.sequences) {
        for (Ad ad : (ArrayList<Ad>) podContext.ads)
          ads.add(ad); 
      } 
    } 
    for (Ad ad : ads) {
      // Only wrapped ads with at least one queued wrapper are resolved; the rest stay in the
      // context unchanged.
      if (ad.wrapped && ad.wrappers != null && !ad.wrappers.isEmpty())
        wrappedAds.add(ad); 
    } 
    if (wrappedAds.size() == 0) {
      listener.onAdsResolved(adContext);
      return;
    } 
    final PulseAdContext finalAdContext = adContext;
    final CompletionCallback onDone = new CompletionCallback() {
        public final void onComplete() {
          listener.onAdsResolved(finalAdContext);
        }
      };
    Ad ad = wrappedAds.get(0);
    // Each ad's budget starts from its own timeout; WaterfallStep at index 0 starts the next ad
    // once this one finishes.
    resolveAd(ad, ad.timeout, System.nanoTime(), new WaterfallStep(this, 0, wrappedAds, onDone));
  }
}
