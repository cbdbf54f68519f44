/*
 * Holds one ad break's pod contexts, which the waterfall constructor walks to collect ads.
 */
package com.velmenix.pulse;

import java.util.ArrayList;

final class AdGroup {
  public ArrayList<PulseAdPodContext> sequences;
  
  public AdGroup() {}
}
