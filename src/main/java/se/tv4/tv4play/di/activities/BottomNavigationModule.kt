package se.tv4.tv4play.di.activities

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object BottomNavigationModule {
    val module = module {
        // Each get() fills one constructor parameter by type from the Koin graph.
        viewModel { BottomNavigationViewModel(get(), get(), get(), get(), get(), get()) }
    }
}
