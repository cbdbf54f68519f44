/*
 * Filters directory listings so only names beginning with "event" pass, with variant 0 also
 * rejecting names that end in an underscore.
 */
package app.crash.files;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;

public final class EventFileFilter implements FilenameFilter {
    // 0 = event files that are not marked with a trailing "_", otherwise all event files.
    public final int variant;

    public EventFileFilter(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (this.variant) {
            case 0:
                // For example "event12_" is rejected here but accepted by any other variant, while
                // "event12" passes both.
                return name.startsWith("event") && !name.endsWith("_");
            default:
                return name.startsWith("event");
        }
    }
}
