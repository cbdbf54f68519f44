/*
 * Chains the waterfall: each instance knows its position in the list of wrapped ads, and when that
 * ad finishes it starts resolveAd on the next ad with a new step, or runs onDone after the last.
 * Ads therefore resolve strictly one after another.
 */
package com.velmenix.pulse;

import java.util.List;

final class WaterfallStep implements AdRequester.AdListener {
  public final AdWaterfallRequest waterfall;

  public final int index;

  public final List ads;

  public final AdWaterfallRequest.CompletionCallback onDone;
  
  public WaterfallStep(AdWaterfallRequest waterfall, int index, List ads, AdWaterfallRequest.CompletionCallback onDone) {
    this.waterfall = waterfall;
    this.index = index;
    this.ads = ads;
    this.onDone = onDone;
  }

  @Override
  public final void onAdResolved(Ad ad) {
    int nextIndex = index + 1;
    List adList = ads;
    int size = adList.size();
    AdWaterfallRequest.CompletionCallback callback = onDone;
    // With 3 ads, step 0 starts ad 1, step 1 starts ad 2, and step 2 finds nextIndex 3 not below
    // size 3, so it calls onComplete.
    if (nextIndex >= size) { 
      callback.onComplete();
      return;
    } 
    AdWaterfallRequest request = waterfall;
    request.getClass();
    Ad nextAd = (Ad)adList.get(nextIndex);
    // A fresh start time means each ad's budget excludes the time earlier ads took.
    request.resolveAd(nextAd, nextAd.timeout, System.nanoTime(), new WaterfallStep(request, nextIndex, adList, callback));
  }
}
