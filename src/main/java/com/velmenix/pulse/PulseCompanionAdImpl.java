/*
 * Declares an empty final implementation of the companion ad interface, with no members.
 */
package com.velmenix.pulse;

final class PulseCompanionAdImpl implements PulseCompanionAd {
}
