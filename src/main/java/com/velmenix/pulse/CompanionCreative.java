package com.velmenix.pulse;

/**
 * A creative with no fields beyond the shared context.
 */
final class CompanionCreative extends BaseCreative {
  public CompanionCreative() {}
}
