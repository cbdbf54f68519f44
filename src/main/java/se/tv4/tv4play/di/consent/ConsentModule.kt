package se.tv4.tv4play.di.consent

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object ConsentModule {
    val module = module {
        viewModel { ConsentViewModel(get(), get()) }

        // With factory, each injection gets a new Consent instead of a shared one.
        factory { Consent(get(), get(), get(), get(), get()) }

        viewModel { ConsentTvViewModel(get(), get()) }
    }
}
