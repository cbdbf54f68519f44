/*
 * Takes a Boolean and launches the fragment's toggleInMyList coroutine on the fragment's lifecycle
 * scope, passing that Boolean together with the option config. The coroutine is cancelled when
 * that lifecycle is destroyed.
 */
package se.tv4.tv4play.ui.mobile.contextmenu;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;

import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig;

public final class ToggleMyListCallback implements Function1 {

    public final ContextMenuFragment fragment;
    public final ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig toggleConfig;

    public ToggleMyListCallback(ContextMenuFragment fragment, ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig toggleConfig) {
        this.fragment = fragment;
        this.toggleConfig = toggleConfig;
    }

    @Override
    public final Object invoke(Object value) {
        // The cast unboxes the value, so a null or non-Boolean argument throws.
        boolean isInMyList = (Boolean) value;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new ContextMenuFragment$toggleInMyList$1(fragment, isInMyList, toggleConfig, null));
        // Returns at once. The launched coroutine is not awaited.
        return Unit.INSTANCE;
    }
}
