/*
 * On invoke(), either opens the profile list or starts automatic profile selection on the given
 * ProfilesViewModel, depending on a flag fixed at construction.
 */
package se.tv4.tv4play.ui.tv.profile;

import androidx.lifecycle.ViewModelKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;

public final class ProfileAutoSelectAction implements Function0 {
    public final boolean showProfileList;
    public final ProfilesViewModel viewModel;

    public ProfileAutoSelectAction(boolean showProfileList, ProfilesViewModel profilesViewModel) {
        this.showProfileList = showProfileList;
        this.viewModel = profilesViewModel;
    }

    @Override
    public final Object invoke() {
        // When showProfileList is true the profile list opens; only when false is automatic profile
        // selection attempted.
        if (this.showProfileList) {
            this.viewModel.openProfileList();
        } else {
            // The coroutine runs in the view model's scope, so the selection attempt is cancelled
            // if the view model is cleared. invoke returns Unit without waiting for it to finish.
            BuildersKt.launch(ViewModelKt.getViewModelScope(this.viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                    new ProfilesViewModel$tryAutomaticSelectProfile$1(this.viewModel, null));
        }
        return Unit.INSTANCE;
    }
}
