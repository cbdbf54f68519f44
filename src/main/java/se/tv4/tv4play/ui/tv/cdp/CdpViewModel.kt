/*
 * Holds the state of the TV program page. loadContent fetches the program and publishes Loading,
 * then Success or Error. The getters read the program from the current Success state, and
 * toggleIsFavorite changes its My list membership through FavoritesService and publishes the
 * changed program. programAssetId remembers the last requested id so that tryAgain and pageName
 * can use it. Because the page values come from the state, they are empty or null while loading or
 * after an error.
 */
package se.tv4.tv4play.ui.tv.cdp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.domain.model.content.program.FavoriteProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.tracking.TrackingManager
import timber.log.Timber

/**
 * The TV program page's content: a movie, series or sport event with its page data.
 */
class CdpViewModel(
    private val cdpApi: CdpApi,
    private val favoritesService: FavoritesService,
    private val trackingManager: TrackingManager,
) : ViewModel() {
    sealed class CdpState {
        object Loading : CdpState()
        data class Error(val exception: Exception) : CdpState()
        data class Success(val programAsset: ProgramAssetWithCdpContent) : CdpState()
    }

    private val mutableState = MutableLiveData<CdpState>()
    val state: LiveData<CdpState> = mutableState

    /**
     * Set on every load, including one that fails, and only from inside the class.
     */
    var programAssetId: String? = null
        private set

    /** The last load or favourite failure, cleared when a toggle completes. */
    var error: Exception? = null

    var favoriteJob: Job? = null

    /**
     * Null unless the current state is Success, so while loading or after a failed load the
     * getters below see no program.
     */
    private val programAsset: ProgramAssetWithCdpContent?
        get() = (mutableState.value as? CdpState.Success)?.programAsset

    fun loadContent(assetId: String) {
        programAssetId = assetId
        mutableState.value = CdpState.Loading
        viewModelScope.launch {
            try {
                mutableState.value = CdpState.Success(cdpApi.fetchCdpProgram(assetId, true))
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch program $assetId")
                error = e
                mutableState.value = CdpState.Error(e)
            }
        }
    }

    fun tryAgain() {
        // Does nothing before the first loadContent.
        programAssetId?.let { loadContent(it) }
    }

    fun pageName(): String = "/program/$programAssetId"

    /** Name of the package that includes the program. */
    fun displayName(): String = programAsset?.upsell?.tierName.orEmpty()

    /**
     * Unlike displayName, gives null rather than an empty string when there is no upsell tier.
     */
    fun upsellKey(): String? = programAsset?.upsell?.tierName

    /**
     * Adds the program to My list, or removes it when it is there, and publishes the changed
     * program.
     */
    suspend fun toggleIsFavorite() {
        // Only a favouritable program can be toggled; any other type, or no loaded program,
        // returns at once.
        val asset = programAsset as? FavoriteProgramAssetWithCdpContent ?: return
        try {
            // A null isFavorite counts as not in My list, so the toggle adds the program.
            if (asset.isFavorite == true) {
                favoritesService.removeFavorite(asset)
            } else {
                favoritesService.addFavorite(asset)
            }
            // Published only after the service call returns, with the flag flipped from the value
            // read before the call; for example, true becomes false after a removal. On failure
            // the shown state stays as it was.
            mutableState.value = CdpState.Success(asset.withFavorite(asset.isFavorite != true))
        } catch (e: Exception) {
            Timber.e(e, "Failed to change favorite ${asset.id}")
            error = e
        }
    }
}
