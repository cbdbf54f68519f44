// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** A resource of a non-linear or companion creative; the app reads none of its members. */
final class HTMLResource {
}
