/*
 * Handles the context menu's my-list toggle. Given a Boolean, it launches a coroutine in the
 * fragment's lifecycle scope, which runs the fragment's toggleInMyList work with that flag and the
 * option config.
 */
package se.tv4.tv4play.ui.tv.contextmenu;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;

import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig;

public final class ToggleMyListAction implements Function1 {
    public final ContextMenuFragment fragment;
    public final ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig option;

    public ToggleMyListAction(ContextMenuFragment contextMenuFragment, ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig toggleMyListOptionConfig) {
        this.fragment = contextMenuFragment;
        this.option = toggleMyListOptionConfig;
    }

    @Override
    public final Object invoke(Object o) {
        // Unboxing throws NullPointerException on null and ClassCastException on a non-Boolean
        // argument.
        boolean isInMyList = (Boolean) o;
        // Because the coroutine is tied to the fragment's lifecycle scope, it is cancelled when
        // that lifecycle is destroyed. invoke returns at once without waiting for it.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new ContextMenuFragment$toggleInMyList$1(this.fragment, isInMyList, this.option, null));
        return Unit.INSTANCE;
    }
}
