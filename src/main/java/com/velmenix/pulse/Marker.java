/*
 * Interface with no methods, implemented by EnumSwitchMaps.
 */
package com.velmenix.pulse;

interface Marker {}
