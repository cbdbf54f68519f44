package se.tv4.tv4play.ui.mobile.myaccount.mylist;

import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.domain.util.DateTimeUtils;

/**
 * Every type value, known or not, returns the current time from DateTimeUtils.gmtCalendar().
 */
public final class MyListTimestampSupplier implements Function0 {
    public final int type;

    public MyListTimestampSupplier(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return DateTimeUtils.gmtCalendar();
            default:
                return DateTimeUtils.gmtCalendar();
        }
    }
}
