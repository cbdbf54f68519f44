package com.velmenix.pulse;

/**
 * A companion creative; content holds its companion id.
 */
final class CompanionCreative extends BaseCreative {
  public String content;

  public CompanionCreative() {}
}
