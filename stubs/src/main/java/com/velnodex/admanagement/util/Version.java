// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.util;

/** A dotted version number such as "4.2", compared part by part (missing parts count as 0). */
public final class Version implements Comparable<Version> {
    private final int[] parts;

    /** @throws IllegalArgumentException when the text is not a dotted number */
    public Version(String version) {
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        String[] split = version.trim().split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) return Integer.compare(a, b);
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int h = 0;
        int last = parts.length;
        while (last > 0 && parts[last - 1] == 0) last--;
        for (int i = 0; i < last; i++) h = 31 * h + parts[i];
        return h;
    }
}
