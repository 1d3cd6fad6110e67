/*
 * Robolectric tests of the unit screens, driven by the stub: the units list, Truck 2's sectioned
 * info page (unit 101), live sensor updates, recovery after a lost session, and the day-by-day
 * history strip with its map markers. Each UI test logs in, starts MainActivity and pushes a
 * controller onto its router. It then polls the view tree with waitFor until the expected texts
 * appear, since data arrives asynchronously. openTruck2 is the shared path: it opens the list,
 * picks Truck 2 and expands every section, so the assertions can find the rows inside them.
 */
package com.jalberix.wialon.presentation.main.units

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.maps.MapView
import com.jalberix.wialon.AppTest
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.main.units.history.CalendarEventAdapter
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateDataFlagsSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * A 1200 by 2400 dp screen lets the RecyclerViews lay out many rows at once. A RecyclerView
 * creates views only for rows that fit, so on a smaller screen the text lookups and
 * findViewHolderForAdapterPosition could return null for rows further down.
 */
@Config(qualifiers = "w1200dp-h2400dp")
class UnitsTest : AppTest() {

    private fun start(): MainActivity {
        // loginAs runs before the activity is built, so MainActivity already finds the stored
        // login when it starts.
        loginAs()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun View.text(text: String) = texts(this).firstOrNull { it.text.toString() == text }

    /**
     * True only when every given string is the exact text of some TextView under this view; a
     * repeated string needs just one match, and no arguments gives true.
     */
    private fun View.has(vararg text: String) = texts(this).map { it.text.toString() }.containsAll(text.toList())

    /** Opens Truck 2 from the units list and expands every section. */
    private fun openTruck2(activity: MainActivity): RecyclerView {
        activity.router.pushController(RouterTransaction.with(UnitsController()))
        val root = activity.window.decorView
        waitFor { root.text("Van 1") != null && root.text("Truck 2") != null }
        root.text("Truck 2")!!.performClick()
        // Connectivity settings is one of the section titles, so its appearance shows that Truck
        // 2's info screen has bound its sections.
        waitFor { root.findViewById<RecyclerView>(R.id.sectionsRecyclerView)?.has("Connectivity settings") == true }
        val sections = root.findViewById<RecyclerView>(R.id.sectionsRecyclerView)
        // With no item animator, expanding a section changes the rows at once, so later lookups
        // see the final rows rather than views still animating.
        sections.itemAnimator = null
        // The clickable header is each title's parent row. waitFor { true } lets the click's
        // queued work run before the next title is looked up.
        listOf("Custom fields", "Sensors", "Profile", "Connectivity settings", "Counters", "Message parameters", "Trailers", "Drivers")
            .forEach { title -> (sections.text(title)!!.parent as View).performClick(); waitFor { true } }
        return sections
    }

    @Test
    fun unitInfoShowsTheStubsUnitInSections() {
        val sections = openTruck2(start())
        waitFor { sections.has("Anna Berzina") }
        assertTrue(sections.has("Department", "North", "Installer", "J. Ozols", "Board voltage", "12.6 V", "Fuel level", "229 l",
            "Vehicle type", "Truck", "Height, mm", "3900", "Engine power, kW", "310", "Device type", "GT-200 tracker",
            "ID", "860000000000102", "+37120000102", "+37120000902", "58120 KB", "pwr_ext", "12.6", "Trailer T-7",
            "+37129990001", "Altitude", "22 m", "Satellites", "11"))
        assertTrue(sections.text("in1") == null)
    }

    @Test
    fun unitUpdateShowsTheChangedSensor() {
        val sections = openTruck2(start())
        stub.addMessage(101, 57.02, 24.21, 30, mapOf("pwr_ext" to 13.3))
        component.eventBus.notify(Event.UNIT_UPDATE)
        waitFor { sections.has("13.3 V") }
        assertTrue(sections.text("12.6 V") == null)
    }

    @Test
    fun reTrackingTheTrackedUnitRemovesItsFlagsBeforeAddingThem() {
        // A unit that is already tracked must have its flags removed (mode 2) before they are
        // added (mode 1). In the stub's updateFlags, with flags F already set, mode 2 gives 0 and
        // drops the entry; mode 1 then gives F, whose bits are new, so the unit is marked dirty
        // and the next events/poll returns it. Adding F alone would leave F unchanged and report
        // nothing.
        assertEquals(listOf(2, 1), getUpdateDataFlagsSpec(101L, 101L).map { it.asJsonObject["mode"].asInt })
    }

    @Test
    fun aLostSessionIsOpenedAgainAndTheUnitReloaded() {
        val sections = openTruck2(start())
        var restored = false
        component.eventBus.subscribe(Event.SESSION_RESTORED) { restored = true }
        // After dropSessions, every request with the old session id is refused as an invalid
        // session. The new 13.3 V reading can appear only if the app opens a new session and
        // reloads the unit.
        stub.dropSessions()
        stub.addMessage(101, 57.02, 24.21, 30, mapOf("pwr_ext" to 13.3))
        component.eventBus.notify(Event.UNIT_UPDATE)
        waitFor { restored && sections.has("13.3 V") }
    }

    @Test
    fun historyListsTheDaysEventsAndExpandsARegisteredOne() {
        val activity = start()
        activity.router.pushController(RouterTransaction.with(UnitInfoController(101)))
        waitFor { activity.findViewById<View>(R.id.historyButton) != null }
        activity.findViewById<View>(R.id.historyButton).performClick()
        waitFor { activity.findViewById<View>(R.id.daysRecyclerView) != null }
        val days = activity.findViewById<RecyclerView>(R.id.daysRecyclerView)
        val events = activity.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        events.itemAnimator = null
        // the stub's speeding event of Truck 2 is 49.2 h before it started
        val zone = component.sessionRepository.getServerTimeWithZone().timeZone.toZoneId()
        val now = Instant.now()
        // day is the number of calendar days, in the server's zone, between the speeding event and
        // today, and is used directly as the strip's adapter position. At 10:00, 177120 s (49.2 h)
        // earlier is 08:48 two days back, so day is 2; at 00:30 it is 23:18 three days back, so
        // day is 3.
        val day = ChronoUnit.DAYS.between(now.minusSeconds(177_120).atZone(zone).toLocalDate(), now.atZone(zone).toLocalDate()).toInt()
        val strip = days.adapter as CalendarEventAdapter
        waitFor { days.findViewHolderForAdapterPosition(day) != null && !strip.lockScreen }
        days.findViewHolderForAdapterPosition(day)!!.itemView.performClick()
        waitFor { texts(events).any { it.text.startsWith("Speeding") } }
        assertTrue(texts(events).none { it.text.startsWith("Fuel filling") })
        assertTrue(texts(events).any { it.text.startsWith("Trip\n") })
        // The map must hold exactly one child per event row; in the MapView stub each addMarker
        // adds one ImageView, so childCount counts markers.
        assertEquals(events.adapter!!.itemCount, activity.findViewById<MapView>(R.id.mapView).childCount)

        // Looked up again after every click, because expanding or collapsing may rebind the row's
        // views.
        fun speeding() = texts(events).first { it.text.startsWith("Speeding") }
        assertEquals(2, speeding().maxLines)
        (speeding().parent as View).findViewById<View>(R.id.registeredEventFrameChevron).performClick()
        waitFor { speeding().maxLines == Int.MAX_VALUE }
        (speeding().parent as View).findViewById<View>(R.id.registeredEventFrameChevron).performClick()
        waitFor { speeding().maxLines == 2 }
    }
}
