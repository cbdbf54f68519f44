/*
 * Turns a fetched list of sport events into the rows of a sports tableau list. A private sorter
 * splits the events into live ones and, by start time against the current time, past and future
 * ones grouped by start hour. Both builders then lay out live, past and future sections in that
 * order. Past hours are shown inline only when nothing is live or upcoming; otherwise they go into
 * a hidden list behind an expand button, with the position they belong at. The builders differ in
 * rendering each group as single event rows or as one panel, and in an optional filter row.
 */
@file:JvmName("SportsTableauStateKt")

package se.tv4.tv4play.ui.common.sports.model

import java.util.Calendar
import java.util.Date
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils

/**
 * Constructs a data structure of sorted sport events that can be used as
 * ready-made content in a sports tableau list.
 *
 * @param allEvents Containing all fetched events in a data snapshot
 * @return [SortedSportEvents] containing live events, past events, and future events mapped to datetime
 */
private fun sortSportEvents(allEvents: List<SportEvent>): SortedSportEvents {
    // Filled in one pass; mutableMapOf keeps insertion order, so hour groups follow the order
    // their first event appears in the input, not clock order.
    val liveEvents = mutableListOf<SportEvent>()
    val pastEvents = mutableMapOf<Date, MutableList<SportEvent>>()
    val futureEvents = mutableMapOf<Date, MutableList<SportEvent>>()
    // Taken once, so every event is judged against the same instant.
    val now = DateTimeUtils.gmtCalendar()
    allEvents.forEach { sportEvent ->
        if (sportEvent.isAvailableAt { now }) {
            liveEvents += sportEvent
        } else {
            sportEvent.availableFrom?.calendar?.let { sportEventDate ->
                val normalizedSportTime = sportEventDate.clone() as Calendar
                normalizedSportTime.set(Calendar.MINUTE, 0)
                normalizedSportTime.set(Calendar.SECOND, 0)
                normalizedSportTime.set(Calendar.MILLISECOND, 0)
                // Past or future is decided by the unrounded start: with now at 14:30, a non-live
                // event at 14:10 goes to past and one at 14:45 to future, both keyed 14:00, so one
                // key can appear in both maps.
                if (sportEventDate.before(now)) {
                    pastEvents.getOrPut(normalizedSportTime.time) { mutableListOf() } += sportEvent
                } else {
                    futureEvents.getOrPut(normalizedSportTime.time) { mutableListOf() } += sportEvent
                }
            }
        }
    }
    return SortedSportEvents(liveEvents, pastEvents, futureEvents)
}

/**
 * Constructs a presentable state from a list of sport events.
 *
 * @receiver Containing all fetched events in a data snapshot
 * @return [SportsTableauState] containing a list of SportTableauItems
 */
fun List<SportEvent>.buildState(): SportsTableauState {
    val showItems = mutableListOf<SportsTableauItem>()
    val hiddenItems = mutableListOf<SportsTableauItem>()
    var hiddenItemsIndex = -1

    // An empty snapshot yields just the empty row, nothing hidden and index -1.
    if (isEmpty()) {
        showItems += SportsTableauItem.EmptyItem
        return SportsTableauState(showItems, emptyList(), -1)
    }

    val sortedEvents = sortSportEvents(this)

    // Live events, if any, come first under a single live divider, one row per event.
    sortedEvents.live.let { liveEvents ->
        if (liveEvents.isNotEmpty()) {
            showItems += SportsTableauItem.LiveDividerItem
            showItems += liveEvents.map { SportsTableauItem.SportEventItem(it) }
        }
    }

    sortedEvents.past.let { pastEvents ->
        sortedEvents.future.let { futureEvents ->
            if (pastEvents.isNotEmpty()) {
                // With nothing live or upcoming the past hours are the whole content, so they are
                // shown directly and no expand button is added.
                if (futureEvents.isEmpty() && sortedEvents.live.isEmpty()) {
                    pastEvents.forEach {
                        showItems += SportsTableauItem.HourDividerItem(
                            hourLabel = DateTimeUtils.formatTime(it.key),
                            isPastHour = true
                        )
                        showItems += it.value.map { sportEvent -> SportsTableauItem.SportEventItem(sportEvent) }
                    }
                } else {
                    showItems += SportsTableauItem.ExpandButtonItem
                    // Position just after the expand button, where the hidden rows belong once
                    // expanded; two live events give [LiveDivider, E1, E2, ExpandButton] and index
                    // 4. It stays -1 when nothing is hidden.
                    hiddenItemsIndex = showItems.size
                    pastEvents.forEach {
                        hiddenItems += SportsTableauItem.HourDividerItem(
                            hourLabel = DateTimeUtils.formatTime(it.key),
                            isPastHour = true
                        )
                        hiddenItems += it.value.map { sportEvent -> SportsTableauItem.SportEventItem(sportEvent) }
                    }
                }
            }
        }
    }

    // Future hours always go into the shown list after everything above, each divider marked as
    // not past.
    sortedEvents.future.forEach {
        showItems += SportsTableauItem.HourDividerItem(
            hourLabel = DateTimeUtils.formatTime(it.key),
            isPastHour = false
        )
        showItems += it.value.map { sportEvent -> SportsTableauItem.SportEventItem(sportEvent) }
    }
    return SportsTableauState(showItems, hiddenItems, hiddenItemsIndex)
}

/**
 * Constructs a presentable state from a list of sport events but renders each group of events as a
 * sport panel item. A dates filter item is put at the beginning of the list when [hasFilterItem] is true.
 *
 * @receiver Containing all fetched events in a data snapshot
 * @return [SportsTableauState] containing a list of SportTableauItems
 */
fun List<SportEvent>.buildStateWithFilter(hasFilterItem: Boolean): SportsTableauState {
    val showItems = mutableListOf<SportsTableauItem>()
    val hiddenItems = mutableListOf<SportsTableauItem>()
    var hiddenItemsIndex = -1

    // The filter row leads the list even for an empty snapshot, giving [DatesFilterItem,
    // EmptyItem].
    if (hasFilterItem) {
        showItems += SportsTableauItem.DatesFilterItem
    }

    if (isEmpty()) {
        showItems += SportsTableauItem.EmptyItem
        return SportsTableauState(showItems, emptyList(), -1)
    }

    val sortedEvents = sortSportEvents(this)

    // Holds the group being rendered; each panel receives that whole group as its event list.
    var rawEventsList: List<SportEvent>? = null
    sortedEvents.live.let { liveEvents ->
        if (liveEvents.isNotEmpty()) {
            rawEventsList = liveEvents
            showItems += SportsTableauItem.LiveDividerItem
            showItems += SportsTableauItem.SportPanelItem(rawEventsList!!)
        }
    }

    sortedEvents.past.let { pastEvents ->
        sortedEvents.future.let { futureEvents ->
            if (pastEvents.isNotEmpty()) {
                if (futureEvents.isEmpty() && sortedEvents.live.isEmpty()) {
                    pastEvents.forEach {
                        rawEventsList = it.value
                        showItems += SportsTableauItem.HourDividerItem(
                            hourLabel = DateTimeUtils.formatTime(it.key),
                            isPastHour = true
                        )
                        showItems += SportsTableauItem.SportPanelItem(rawEventsList!!)
                    }
                } else {
                    showItems += SportsTableauItem.ExpandButtonItem
                    // Same insertion point as in buildState, counting the filter row:
                    // [DatesFilterItem, LiveDivider, panel, ExpandButton] gives 4.
                    hiddenItemsIndex = showItems.size
                    pastEvents.forEach {
                        rawEventsList = it.value
                        hiddenItems += SportsTableauItem.HourDividerItem(
                            hourLabel = DateTimeUtils.formatTime(it.key),
                            isPastHour = true
                        )
                        hiddenItems += SportsTableauItem.SportPanelItem(rawEventsList!!)
                    }
                }
            }
        }
    }

    sortedEvents.future.forEach {
        rawEventsList = it.value
        showItems += SportsTableauItem.HourDividerItem(
            hourLabel = DateTimeUtils.formatTime(it.key),
            isPastHour = false
        )
        showItems += SportsTableauItem.SportPanelItem(rawEventsList!!)
    }
    return SportsTableauState(showItems, hiddenItems, hiddenItemsIndex)
}
