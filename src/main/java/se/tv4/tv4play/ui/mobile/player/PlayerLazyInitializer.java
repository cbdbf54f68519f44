/*
 * Each call to invoke() returns a value chosen by the type fixed at construction: 0 gives a
 * Calendar from DateTimeUtils.gmtCalendar(), 1 gives Unit, and any other value gives a new Compose
 * mutable state.
 */
package se.tv4.tv4play.ui.mobile.player;

import android.view.View;

import androidx.compose.runtime.SnapshotStateKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.domain.util.DateTimeUtils;

public final class PlayerLazyInitializer implements Function0<Object> {
    public final int type;

    public PlayerLazyInitializer(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return DateTimeUtils.gmtCalendar();
            case 1:
                return Unit.INSTANCE;
            default:
                // state holding a freshly generated view id
                return SnapshotStateKt.mutableStateOf(View.generateViewId(), SnapshotStateKt.structuralEqualityPolicy());
        }
    }
}
