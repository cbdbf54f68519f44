package se.tv4.tv4play.ui.mobile.cdp.adapter.holders;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.domain.util.DateTimeUtils;

/**
 * Supplier shared by several views; the id selects which value is returned.
 */
public final class DeferredValue implements Function0 {

    /**
     * The id is fixed at construction, so an instance always returns the same kind of value.
     */
    public final int id;

    public DeferredValue(int id) {
        this.id = id;
    }

    /**
     * Ids 0-4, 6, 8-10, 12-25 and 28 return DateTimeUtils.gmtCalendar(), and id 5 returns System.currentTimeMillis().
     * Ids 7, 11, 26, 27 and any other id return Unit.INSTANCE, so an unknown id never throws.
     */
    @Override
    public final Object invoke() {
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return DateTimeUtils.gmtCalendar();
            case 5:
                return System.currentTimeMillis();
            case 6:
                return DateTimeUtils.gmtCalendar();
            case 7:
                return Unit.INSTANCE;
            case 8:
            case 9:
            case 10:
                return DateTimeUtils.gmtCalendar();
            case 11:
                return Unit.INSTANCE;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return DateTimeUtils.gmtCalendar();
            case 26:
            case 27:
                return Unit.INSTANCE;
            case 28:
                return DateTimeUtils.gmtCalendar();
            default:
                return Unit.INSTANCE;
        }
    }
}
