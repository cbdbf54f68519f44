package se.tv4.tv4play.di.activities

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object ClipsModule {
    val module = module {
        // Both dependencies are resolved by type when the view model is created.
        viewModel { ClipsViewModel(get(), get()) }
    }
}
