/*
 * Creative holding a content string; mergeAd appends these to an ad's nonLinearCreatives.
 */
package com.velmenix.pulse;

final class NonLinearCreative extends BaseCreative {
  public String content;

  public NonLinearCreative() {}
}
