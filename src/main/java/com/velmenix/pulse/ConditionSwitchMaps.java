/*
 * Declares an empty package-private final class with no members or behavior.
 */
package com.velmenix.pulse;

final class ConditionSwitchMaps {
}
