/*
 * Restart lambda for a LoadingSpinner composable call. It keeps the call's arguments and, each
 * time it is invoked with a Composer, calls ComponentsKt.LoadingSpinner again with them and
 * returns Unit.
 */
package se.tv4.tv4play.ui.common.player.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComponentsContent implements Function2 {
    public final boolean expanded;
    public final Modifier modifier;
    public final int $$changed;
    public final int $$default;

    public ComponentsContent(boolean expanded, Modifier modifier, int changed, int defaults) {
        this.expanded = expanded;
        this.modifier = modifier;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The passed changed value is ignored; ORing 1 into the stored flags sets their lowest bit
        // before updateChangedFlags, and $$default is passed through as stored.
        ComponentsKt.LoadingSpinner(this.expanded, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
