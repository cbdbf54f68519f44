/*
 * Fetches a program and publishes those of its recommendations that are ProgramAsset entries.
 * Loading is set before the fetch, and ErrorLoadingSimilarTitles when the fetch throws.
 */
package se.tv4.tv4play.ui.tv.cdp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import timber.log.Timber

/**
 * The titles recommended with a program, for [CdpSimilarTitlesActivity].
 */
class CdpSimilarTitlesViewModel(private val cdpApi: CdpApi) : ViewModel() {

    sealed class State {
        object Loading : State()
        object ErrorLoadingSimilarTitles : State()
        data class ShowContent(val similarTitles: List<ProgramAsset>) : State()
    }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    fun loadSimilarTitles(programAssetId: String) {
        mutableState.value = State.Loading
        viewModelScope.launch {
            try {
                val program = cdpApi.fetchCdpProgram(programAssetId, true)
                // A program without page content or recommendations gives ShowContent with an
                // empty list, not an error. Entries of other types are dropped; for example, 5
                // recommendations of which 2 are of other types give 3 titles.
                mutableState.value = State.ShowContent(program.cdpContent?.recommendations.orEmpty().filterIsInstance<ProgramAsset>())
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch similar titles of $programAssetId")
                mutableState.value = State.ErrorLoadingSimilarTitles
            }
        }
    }
}
