// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.util;

/** Text helpers for the models' toString output. */
public final class CustomStringBuilder {
    private CustomStringBuilder() {
    }

    /** The object's text, "null" for null, with every line after the first indented. */
    public static String format(Object value) {
        return indent(String.valueOf(value));
    }

    /** Indents every line after the first by four spaces. */
    public static String indent(String text) {
        return text == null ? "null" : text.replace("\n", "\n    ");
    }
}
