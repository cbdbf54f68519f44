package se.tv4.tv4play.di.consent

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object ProfileModule {
    val module = module {
        viewModel { AddProfileViewModel(get(), get()) }
        viewModel { EditProfileViewModel(get(), get()) }
        viewModel { ProfileListViewModel(get(), get()) }
        // The caller passes the use case as a parameter rather than Koin resolving it.
        viewModel { (updateProfileUseCase: UpdateProfileUseCase) ->
            SelectProfileViewModel(
                updateProfileUseCase,
                get(),
                get(),
                get()
            )
        }
        viewModel { SelectProfileMobileViewModel(get(), get(), get(), get(), get()) }
        // canSkip must be passed in whenever this view model is requested.
        viewModel { (canSkip: Boolean) -> ProfilePinCodeDialogViewModel(canSkip, get(), get(), get()) }
    }
}
