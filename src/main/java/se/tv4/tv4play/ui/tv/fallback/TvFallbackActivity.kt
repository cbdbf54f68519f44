/*
 * Hosts the TV fallback screen: a background image, a lazy column of carousel rows built from the
 * fallback page, and an optional all-clear banner. The view model is refreshed on create and
 * checks for a fallback message on every resume, and each state its LiveData publishes goes to an
 * event handler. FallbackPage creates one FocusRequester, one list state and one coroutine scope
 * and threads them to the header in the first list item. A delayed focus request then lands on the
 * header's button, and focusing the close button scrolls the list back to the top.
 */
package se.tv4.tv4play.ui.tv.fallback

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyListState
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.foundation.lazy.list.itemsIndexed
import androidx.tv.foundation.lazy.list.rememberTvLazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.fallback.FallbackPage
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem
import se.tv4.tv4play.domain.model.content.fallback.toCarouselRows

class TvFallbackActivity : FragmentActivity() {

    /**
     * Koin's viewModel delegate resolves this lazily on first access and scopes it to this
     * activity.
     */
    private val viewModel: FallbackViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupObservers()
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        // Unlike refresh, which runs once per onCreate, this check runs on every resume, including
        // the first one after creation.
        viewModel.checkForFallbackMessage()
    }

    private fun setupObservers() {
        // LiveData delivers only while this activity is at least started and drops the observer on
        // destroy; each state gets a newly built FallbackEventHandler.
        viewModel.fallbackLiveData.observe(this) { state -> FallbackEventHandler(this, 1).invoke(state) }
    }

    /**
     * With a null page the list is empty, leaving only the background and, when showAllClear is
     * true, the banner.
     */
    @Composable
    fun FallbackPage(
        page: FallbackPage? = null,
        showAllClear: Boolean,
        modifier: Modifier = Modifier.fillMaxWidth(),
        onItemClick: (FallbackPageRowItem) -> Unit = {}
    ) {
        // remember keeps one FocusRequester across recompositions; the header attaches it to its
        // button and the LaunchedEffect below requests focus on it.
        val focusRequester = remember { FocusRequester() }
        val listState = rememberTvLazyListState()
        // Both are passed to every header, so the close button's focus handler can launch the
        // scroll-to-start on this list.
        val coroutineScope = rememberCoroutineScope()

        Image(
            painterResource(id = R.drawable.fallback_bg),
            null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Inside
        )
        // fillMaxSize is appended to the caller's modifier, so the default fillMaxWidth ends up
        // filling both axes; items sit 32 dp apart.
        TvLazyColumn(
            modifier = modifier
                .fillMaxSize(),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(32.dp)
        ) {
            page?.let { safePage ->
                val rows = safePage.toCarouselRows(this@TvFallbackActivity)
                // Each item gets its index and the full rows list, so only the first draws the
                // header and only the last gets bottom padding.
                itemsIndexed(rows) { index, row ->
                    FallbackPageItemsContent(index, row, this@TvFallbackActivity, safePage, showAllClear, focusRequester, listState, coroutineScope, rows, onItemClick)
                }
            }
        }
        if (showAllClear) {
            Box(
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth()
                    .background(Color(getColor(R.color.state_attention)), RectangleShape)
            ) {
                Row(
                    modifier = Modifier.padding(start = 40.dp, top = 12.dp),
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painterResource(id = R.drawable.ic_alert_error),
                        null,
                        colorFilter = ColorFilter.tint(Color.Black),
                    )
                    Text(
                        text = getString(R.string.fallback__all_clear),
                        modifier = Modifier.padding(start = 20.dp, top = 4.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        // Keyed on Unit, so the delayed focus request runs once when FallbackPage enters
        // composition, and it is cancelled if FallbackPage leaves during the 300 ms wait.
        LaunchedEffect(Unit) {
            FallbackPageFocusDelay(focusRequester)
        }
    }

    /**
     * Only one of the two buttons carries focusRequester, chosen by showAllClear, so the delayed
     * request in FallbackPage lands on either the zero-height button or the close button.
     */
    @Composable
    fun FallbackPageHeaderRow(
        icon: Int,
        title: String,
        description: String,
        modifier: Modifier = Modifier.fillMaxWidth(),
        showAllClear: Boolean,
        focusRequester: FocusRequester,
        listState: TvLazyListState,
        coroutineScope: CoroutineScope
    ) {
        Column(modifier = modifier) {
            // 60 dp when showAllClear is true and 20 dp otherwise, which pushes the icon further
            // down.
            val topPadding = if (showAllClear) 60.dp else 20.dp
            // remember keeps the color across recompositions; onFallbackHeaderFocus writes it and
            // the button colors read .value, so each write recomposes the button with the new
            // container color.
            val buttonContainerColor = remember { mutableStateOf(Color.Gray) }
            if (!showAllClear) {
                // Zero-height button that takes the initial focus when there is no close button
                Button(
                    onClick = {},
                    modifier = modifier
                        .height(0.dp)
                        .focusRequester(focusRequester)
                ) {}
            }
            Image(
                painterResource(id = icon),
                null,
                modifier = Modifier
                    .padding(start = 0.dp, top = topPadding, end = 0.dp, bottom = 8.dp)
                    .align(Alignment.CenterHorizontally)
                    .size(100.dp)
            )
            Text(
                text = title,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = description,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 30.dp),
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium
            )
            if (showAllClear) {
                // Focus reaches this button through focusRequester, and clicking it finishes the
                // activity.
                Button(
                    onClick = {
                        finish()
                    },
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .padding(bottom = 30.dp)
                        .onFocusChanged {
                            // Every focus change recolors the button; gaining focus also scrolls
                            // the list back to the header.
                            onFallbackHeaderFocus(coroutineScope, this@TvFallbackActivity, listState, buttonContainerColor, it)
                        }
                        .padding(top = 12.dp, bottom = 12.dp)
                        .align(Alignment.CenterHorizontally),
                    colors = ButtonDefaults.buttonColors(containerColor = buttonContainerColor.value),
                    shape = RoundedCornerShape(20.dp)
                ) {
                    FallbackCloseButtonContent(this@TvFallbackActivity)
                }
            }
        }
    }

    /**
     * Draws one titled carousel; the title's 140 dp start padding matches the row's 140 dp
     * horizontal content padding, so the first card lines up under the title.
     */
    @Composable
    fun PageRow(
        row: List<FallbackPageRowItem>,
        title: String,
        modifier: Modifier = Modifier,
        onRowClick: (FallbackPageRowItem) -> Unit = {}
    ) {
        var safeModifier = modifier
        Text(
            modifier = Modifier.padding(start = HEADER_PADDING.dp, bottom = 8.dp),
            text = title,
            color = Color.White,
            style = MaterialTheme.typography.titleMedium
        )
        // Only the fillMaxWidth-extended copy of the caller's modifier reaches the row, not the
        // title, so the last row's 40 dp bottom padding lands under the carousel.
        safeModifier =
            modifier.fillMaxWidth()
        TvLazyRow(
            modifier = safeModifier,
            contentPadding = PaddingValues(horizontal = HEADER_PADDING.dp),
            horizontalArrangement = Arrangement.spacedBy(32.dp)
        ) {
            items(row) { item ->
                PageRowItemsContent(item, onRowClick, this@TvFallbackActivity)
            }
        }
    }

    companion object {

        private const val HEADER_PADDING = 140

        /**
         * Called from the close button's onFocusChanged. The activity is needed only to resolve
         * the two color resources, and the shared color state is written in place.
         */
        internal fun onFallbackHeaderFocus(
            coroutineScope: CoroutineScope,
            activity: TvFallbackActivity,
            listState: TvLazyListState,
            buttonContainerColor: MutableState<Color>,
            focusState: FocusState
        ) {
            // Only gaining focus launches the scroll. The launch returns at once, so the 300 ms
            // wait runs in FallbackPage's remembered scope and is cancelled if FallbackPage leaves
            // composition.
            if (focusState.isFocused) {
                coroutineScope.launch {
                    FallbackHeaderScrollToStart(listState)
                }
            }
            val colorTrue =
                activity.getColor(R.color.screen_button_enabled_focused)
            val colorFalse = activity.getColor(R.color.screen_button_enabled)
            buttonContainerColor.value =
                if (focusState.isFocused) Color(colorTrue) else Color(colorFalse)
        }

    }

}
