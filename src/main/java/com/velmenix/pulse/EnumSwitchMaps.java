/*
 * Class with no members that implements the Marker interface.
 */
package com.velmenix.pulse;

final class EnumSwitchMaps implements Marker {}
