package fi.welnevik

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import fi.welnevik.util.combineLatest

class MainViewModel : ViewModel() {

    /**
     * Both start false, so hints stay hidden until scrolling is reported.
     */
    private val scrolledTowardsTop = MutableLiveData(false)
    private val hintDismissed = MutableLiveData(false)
    fun setHintDismissed(value: Boolean) {
        hintDismissed.value = value
    }
    fun setScrolledTowardsTop(value: Boolean) {
        scrolledTowardsTop.value = value
    }

    /**
     * distinctUntilChanged stops repeat emissions when an input changes but the combined result
     * stays the same.
     */
    val showToolbarHints: LiveData<Boolean> = scrolledTowardsTop.combineLatest(hintDismissed) { scrolledTowardsTop, dismissed ->
        scrolledTowardsTop && !dismissed
    }.distinctUntilChanged()

    /** The value the activity's pages share while it runs; the activity clears it when it pauses. */
    val liveData = MutableLiveData<Any?>()

    /** Whether a page is loading: its periodic refresh skips its turns meanwhile. */
    var isBusy = false

    /** A page came to the front: it shows from its top, so the toolbar hints wait for a scroll again. */
    fun onPageResumed() {
        scrolledTowardsTop.value = false
    }
}
