/*
 * Builds the history screen for one unit, whose id is kept in args. Each new view asks for the
 * server's current time, builds the day list from it, fills the date strip and loads the chosen
 * day. Each day load locks the strip and fetches that day's events. If it is still the newest
 * load, it fills the event list, redraws the map markers and shows or hides the empty message. The
 * adapters exist only while a view does, while days and selectedDay stay with the controller, so a
 * rebuilt view returns to the same day.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.maps.MapView
import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager

/**
 * A unit's history: a strip of the last [DAYS] days in the server's zone (today first) and the chosen
 * day's events as a list and as markers on the map.
 */
class HistoryController(args: Bundle) : Controller(args), OnCalendarItemClickListener {

    /**
     * Conductor recreates controllers through the Bundle constructor, so the id must travel in
     * args rather than in a field.
     */
    constructor(unitId: Long) : this(Bundle().apply { putLong(KEY_UNIT_ID, unitId) })

    /**
     * A missing key reads as 0.
     */
    private val unitId = args.getLong(KEY_UNIT_ID)
    /**
     * Throws if read while no activity is attached.
     */
    private val component get() = (activity!!.application as App).component
    private var days: List<Calendar> = emptyList()
    /**
     * An index into days, where 0 is today.
     */
    private var selectedDay = 0
    /**
     * Increased on every day load, so each callback can check by its own number whether it is
     * still the newest.
     */
    private var loads = 0
    private var calendarAdapter: CalendarEventAdapter? = null
    private var eventsAdapter: EventsListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_history, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.handleBack() }
        val strip = view.findViewById<RecyclerView>(R.id.daysRecyclerView)
        strip.layoutManager = ItemLayoutManager(view.context)
        val daysAdapter = CalendarEventAdapter(strip, this)
        strip.adapter = daysAdapter
        calendarAdapter = daysAdapter
        eventsAdapter = EventsListAdapter().also {
            view.findViewById<RecyclerView>(R.id.eventsRecyclerView).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = it
            }
        }
        // Results for a view destroyed or rebuilt since the call are dropped by checking that the
        // adapter is still the same one.
        GetServerTimeWithZone(component.sessionRepository).execute { result ->
            if (calendarAdapter !== daysAdapter) return@execute
            result.either({ showEmpty(R.string.load_failed) }, { now ->
                days = (0 until DAYS).map { Calendar(TimeUtils.dayStart(now, -it)) }
                daysAdapter.setData(days)
                daysAdapter.selectDay(-selectedDay)
                // The kept choice, 0 on the first build, is loaded again for this view.
                loadDay(days[selectedDay])
            })
        }
        return view
    }

    override fun onDestroyView(view: View) {
        // Cleared so that callbacks arriving after the view is gone skip adapter updates.
        calendarAdapter = null
        eventsAdapter = null
        super.onDestroyView(view)
    }

    override fun onItemClick(calendar: Calendar) {
        selectedDay = days.indexOf(calendar)
        loadDay(calendar)
    }

    /** Days are locked while one loads, so only the latest choice is shown. */
    private fun loadDay(day: Calendar) {
        // For example, tapping day A (load 1) and then day B (load 2) means A's result, which
        // arrives carrying 1, is dropped.
        val load = ++loads
        calendarAdapter?.lockScreen = true
        // One millisecond before the next day's start, so the range covers the whole day in the
        // server's zone, even a day that is not 24 hours long.
        val to = TimeUtils.dayStart(day.date, 1).timeInMs - 1
        component.getUnitEvents().params(unitId, day.date.timeInMs, to).execute { result ->
            if (load != loads) return@execute
            // Only the newest load unlocks the strip, and it does so even when the view is gone.
            calendarAdapter?.lockScreen = false
            val view = view ?: return@execute
            // A failure becomes null, so the message below can tell it apart from an empty day.
            val events = result.either({ null }, { it })
            eventsAdapter?.setData(events.orEmpty())
            val map = view.findViewById<MapView>(R.id.mapView)
            // The previous day's markers are removed first; events without both coordinates stay
            // in the list but get no marker.
            map.clear()
            events.orEmpty().forEach { event ->
                if (event.lat != null && event.lon != null) map.addMarker(event.lat, event.lon, createEventMarkerBitmap(view.context, event))
            }
            // Shows load_failed for a failure and no_events for an empty day; otherwise the
            // message is hidden.
            if (events.isNullOrEmpty()) showEmpty(if (events == null) R.string.load_failed else R.string.no_events)
            else setVisible(false, view.findViewById(R.id.noEventsTextView))
        }
    }

    private fun showEmpty(text: Int) {
        // Does nothing when there is no view.
        view?.findViewById<TextView>(R.id.noEventsTextView)?.let {
            it.setText(text)
            setVisible(true, it)
        }
    }

    private companion object {
        const val KEY_UNIT_ID = "unitId"
        const val DAYS = 14
    }
}
