/*
 * Returns a Calendar from DateTimeUtils.gmtCalendar() each time invoke() is called. As a Kotlin
 * Function0 it can be passed wherever a no-argument function that yields the current time is
 * expected.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders;

import java.util.Calendar;

import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.domain.util.DateTimeUtils;

public final class PanelItemTimestampSupplier implements Function0<Calendar> {
    public final int type;

    public PanelItemTimestampSupplier(int type) {
        this.type = type;
    }

    /**
     * Defaults type to 0. Because every branch of invoke() makes the same call, this gives the
     * same result as any other value.
     */
    public PanelItemTimestampSupplier() {
        this(0);
    }

    @Override
    public final Calendar invoke() {
        // All six numbered cases and the default return DateTimeUtils.gmtCalendar(), so the type value
        // never changes the result, even out of range.
        switch (this.type) {
            case 0:
                return DateTimeUtils.gmtCalendar();
            case 1:
                return DateTimeUtils.gmtCalendar();
            case 2:
                return DateTimeUtils.gmtCalendar();
            case 3:
                return DateTimeUtils.gmtCalendar();
            case 4:
                return DateTimeUtils.gmtCalendar();
            case 5:
                return DateTimeUtils.gmtCalendar();
            default:
                return DateTimeUtils.gmtCalendar();
        }
    }
}
