package se.tv4.tv4play.ui.mobile.showall;

import java.util.Calendar;

import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.domain.util.DateTimeUtils;

public final class ShowAllTimestampSupplier implements Function0<Calendar> {
    public final int type;

    public ShowAllTimestampSupplier(int type) {
        this.type = type;
    }

    @Override
    public final Calendar invoke() {
        // Cases 0 to 2 and the default all return DateTimeUtils.gmtCalendar(), so any type value gives the
        // same result.
        switch (this.type) {
            case 0:
                return DateTimeUtils.gmtCalendar();
            case 1:
                return DateTimeUtils.gmtCalendar();
            case 2:
                return DateTimeUtils.gmtCalendar();
            default:
                return DateTimeUtils.gmtCalendar();
        }
    }
}
