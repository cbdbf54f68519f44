/*
 * Wraps DateTimeUtils.gmtCalendar() as a no-argument Kotlin function and calls it again on every
 * invoke().
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer;

import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.domain.util.DateTimeUtils;

public final class ClipPlayerTimestampSupplier implements Function0 {
    public ClipPlayerTimestampSupplier() {
    }

    @Override
    public final Object invoke() {
        return DateTimeUtils.gmtCalendar();
    }
}
