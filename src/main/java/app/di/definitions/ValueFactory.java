/*
 * Returns, from invoke(), one value chosen by the mode fixed at construction: a millisecond clock
 * reading, the whole-process Lifecycle, a configured date formatter, a Finnish locale, Kotlin's
 * Unit, an ImageLoader from Koin's root scope, or DateTimeUtils.unixTime(). The switch in invoke()
 * is the only logic, and the class keeps no other state. Date formatters and the locale are built
 * new on each call, so callers never share one SimpleDateFormat instance, which matters because
 * SimpleDateFormat is not thread-safe.
 */
package app.di.definitions;

import android.os.SystemClock;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.context.GlobalContext;

import se.tv4.tv4play.domain.util.DateTimeUtils;
import se.tv4.tv4play.domain.util.LocaleUtils;
import se.tv4.tv4play.services.image.ImageLoader;
import se.tv4.tv4play.ui.common.util.ImageRender;

public final class ValueFactory implements Function0 {
    /**
     * Picks the branch taken by invoke(); it is set only in the constructor.
     */
    public final int mode;

    public ValueFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        // Modes 0, 2, 4 and 5 read wall-clock time, which can jump when the device clock is
        // changed; modes 1 and 3 read milliseconds since boot, sleep included, which only moves
        // forward and suits measuring durations.
        switch (this.mode) {
            case 0: {
                return Long.valueOf(System.currentTimeMillis());
            }
            case 1: {
                return Long.valueOf(SystemClock.elapsedRealtime());
            }
            case 2: {
                return Long.valueOf(System.currentTimeMillis());
            }
            case 3: {
                return Long.valueOf(SystemClock.elapsedRealtime());
            }
            case 4: {
                return Long.valueOf(System.currentTimeMillis());
            }
            case 5: {
                return Long.valueOf(System.currentTimeMillis());
            }
            case 6: {
                // Modes 6 and 7 give the lifecycle of the whole app process, not of any single
                // activity.
                return ProcessLifecycleOwner.get().getLifecycle();
            }
            case 7: {
                return ProcessLifecycleOwner.get().getLifecycle();
            }
            case 8: {
                // Timestamp to whole seconds; since the zone is GMT, the Z field always prints the
                // offset as +0000.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                return format;
            }
            case 9: {
                DateFormat format = new SimpleDateFormat("EEE d MMM", LocaleUtils.INSTANCE.getLocale());
                // Weekday and month names follow LocaleUtils.INSTANCE.getLocale(). Clock fields use
                // Europe/Helsinki time, including its daylight-saving shifts.
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 10: {
                // Same layout as mode 8 with three-digit milliseconds added after the seconds.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                return format;
            }
            case 11: {
                // 24-hour clock in Helsinki time, so five past nine in the evening prints as
                // 21:05.
                DateFormat format = new SimpleDateFormat("HH:mm", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 12: {
                // The calendar day is taken in Helsinki, which is two or three hours ahead of UTC,
                // so an instant at 22:30 UTC already formats as the next day.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 13: {
                // Day without a leading zero and the full month name, then 24-hour time.
                DateFormat format = new SimpleDateFormat("d MMMM, HH:mm", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 14: {
                DateFormat format = new SimpleDateFormat("d MMMM yyyy", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 15: {
                // Numeric day and month without leading zeros, so day 5 of month 3 prints as 5/3.
                DateFormat format = new SimpleDateFormat("d/M", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 16: {
                DateFormat format = new SimpleDateFormat("d MMMM", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 17: {
                // Full weekday and month names in the LocaleUtils locale, with a four-digit year.
                DateFormat format = new SimpleDateFormat("EEEE d MMMM yyyy", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 18: {
                // Only the full weekday name, decided by the Helsinki calendar day.
                DateFormat format = new SimpleDateFormat("EEEE", LocaleUtils.INSTANCE.getLocale());
                format.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));
                return format;
            }
            case 19: {
                // Finnish language with the Finland region, fixed regardless of what LocaleUtils
                // reports.
                Locale locale = new Locale("fi", "FI");
                return locale;
            }
            case 20:
                // Gives the Kotlin Unit singleton for callers that need a value but no data.
                return Unit.INSTANCE;
            case 21: {
                // Looks up ImageLoader in the root scope of the global Koin context with no
                // qualifier or parameters; Koin must already be started or GlobalContext.get()
                // throws.
                return (ImageLoader) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImageLoader.class), null, null);
            }
            case 22: {
                // Modes 22 to 28 and the default all return the same call.
                return DateTimeUtils.unixTime();
            }
            case 23:
                return DateTimeUtils.unixTime();
            case 24:
                return DateTimeUtils.unixTime();
            case 25:
                return DateTimeUtils.unixTime();
            case 26:
                return DateTimeUtils.unixTime();
            case 27: {
                return DateTimeUtils.unixTime();
            }
            case 28: {
                return DateTimeUtils.unixTime();
            }
            default: {
                // Negative modes and any mode above 28 also end here.
                return DateTimeUtils.unixTime();
            }
        }
    }
}
