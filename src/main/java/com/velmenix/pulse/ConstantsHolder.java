/*
 * Final class with no members.
 */
package com.velmenix.pulse;

final class ConstantsHolder {}
