// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

/** Marks a model object built from the VAST document. */
public interface XmlValidation {
}
