package se.tv4.tv4play.di.activities

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object StartupModule {
    val module = module {
        // A new view model is built per owner, with three resolved dependencies.
        viewModel { StartupViewModel(get(), get(), get()) }
    }
}
