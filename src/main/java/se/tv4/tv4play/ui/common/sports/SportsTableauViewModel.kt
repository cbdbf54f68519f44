package se.tv4.tv4play.ui.common.sports

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.TableauApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter

class SportsTableauViewModel(
    private val tableauApi: TableauApi
) : ViewModel() {

    private val mutableState = MutableLiveData<RequestState<List<SportEvent>>>()
    val state: LiveData<RequestState<List<SportEvent>>> = mutableState

    private var fetchJob: Job? = null

    private val mutableSelectedEvent = MutableLiveData<SportEvent?>(null)

    /** The event last picked on the tableau; null until one is picked. */
    val selectedEvent: LiveData<SportEvent?> = mutableSelectedEvent

    /**
     * Picks the loaded event with [id]. An id that is not in the loaded tableau (or nothing
     * loaded yet) picks nothing and leaves the earlier pick.
     */
    fun selectEventById(id: String) {
        val event = (mutableState.value as? RequestState.Success)?.data?.firstOrNull { it.id == id } ?: return
        mutableSelectedEvent.value = event
    }

    /**
     * The tableau as one screen state: loading flag, the rows, the date buttons and the index of the
     * shown date.
     */
    data class State(
        val isLoading: Boolean,
        val content: List<SportsTableauItem>,
        val dates: List<DatesAdapter.DatesFilterItem>,
        val displayedIndex: Int,
    )

    /**
     * Cancel the previous fetch so an older, slower request cannot overwrite the state for the
     * newly chosen date.
     */
    fun fetchSportsTableauForDate(date: Date) {
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            val helsinki = DateTimeUtils.helsinkiCalendar()
            helsinki.time = date

            // The window runs from midnight of the date on the Helsinki calendar to 05:00 the next
            // day. For the 10th, that is 10th 00:00 to 11th 05:00, so late-night events fall
            // within the chosen day.
            helsinki.set(Calendar.HOUR_OF_DAY, 0)
            helsinki.set(Calendar.MINUTE, 0)
            helsinki.set(Calendar.SECOND, 0)
            helsinki.set(Calendar.MILLISECOND, 0)
            val lowerLimit = helsinki.time

            helsinki.add(Calendar.DATE, 1)
            helsinki.set(Calendar.HOUR_OF_DAY, 5)
            helsinki.set(Calendar.MINUTE, 0)
            helsinki.set(Calendar.SECOND, 0)
            helsinki.set(Calendar.MILLISECOND, 0)
            val upperLimit = helsinki.time

            try {
                val tableau = tableauApi.getTableau(lowerLimit, upperLimit)
                mutableState.value = RequestState.Success(tableau)
            } catch (exception: RemoteApiException) {
                mutableState.value = RequestState.Failure(exception.message, exception.cause)
            }
        }
    }
}
