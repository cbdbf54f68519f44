/*
 * Condition subtype that adds only a public no-argument constructor.
 */
package com.velmenix.pulse;

final class DefaultCondition extends Condition {
  public DefaultCondition() {}
}
