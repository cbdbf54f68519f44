package se.tv4.tv4play.di.activities

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object PlayerModule {
    val module = module {
        viewModel { PlayerViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // The caller passes the page at injection time; Koin supplies the rest.
        viewModel { (page: String) -> RelatedVideosViewModel(page, get(), get(), get(), get()) }
        // Parameters bind by position, so callers pass the user first, then the position.
        viewModel { (user: User, previousPosition: Long) -> VideoFinishedViewModel(get(), get(), get(), get(), user, previousPosition) }
    }
}
