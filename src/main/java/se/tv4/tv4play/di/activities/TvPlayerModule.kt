package se.tv4.tv4play.di.activities

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object TvPlayerModule {
    val module = module {
        viewModel { TvPlayerViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // The caller must pass the tweaks and then the snapshot, in this order.
        viewModel { (availableTweaks: AvailableTweaks, snapshot: Snapshot) -> TweakViewModel(availableTweaks, snapshot, get(), get()) }
        viewModel { RelatedVideosTvViewModel(get(), get(), get(), get()) }
    }
}
