/*
 * Robolectric tests of the Reports screen: choosing a template and the unit, group or geofence it
 * runs on, the picker's list and search, refused requests, and executing a report whose HTML file
 * is opened through an ACTION_VIEW intent. Each test calls open, which starts MainActivity, logs
 * in and sets one ReportsController as the router's root. The test then clicks the screen's
 * buttons and waits with until, which also advances the main looper's clock so delayed posts run.
 * Pickers are reached as the top controller of the back stack, and their rows are read from the
 * laid-out RecyclerView children.
 */
package com.jalberix.wialon.presentation.reports

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.AppTest
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

class ReportsControllerTest : AppTest() {
    private lateinit var activity: MainActivity
    /**
     * The same controller instance stays root, so text and click read its view and a test can call
     * its presenter directly.
     */
    private val reports = ReportsController()

    /** Logs in, shows the Reports screen and waits for the first template's bound unit. */
    private fun open(user: String = "admin", password: String = "admin123") {
        // The activity is built before logging in here; the reports controller is set as root only
        // after loginAs has returned Right.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(loginAs(user, password) is Either.Right)
        activity.router.setRoot(RouterTransaction.with(reports))
        until { text(R.id.templateButton) == "Trips" && text(R.id.itemButton) == "Truck 2" }
    }

    /** Idles the main looper with its clock moving, so delayed posts (report polls, frames) run too. */
    private fun until(done: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    private fun text(id: Int) = reports.view!!.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = reports.view!!.findViewById<View>(id).performClick()

    private fun top(): Controller = activity.router.backstack.last().controller

    /**
     * Only laid-out children are returned, so rows scrolled out of view are missing from the
     * result.
     */
    private fun rows(picker: Controller) = picker.view!!.findViewById<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(picker: Controller) = rows(picker).map { it.findViewById<TextView>(R.id.unitNameTextView).text.toString() }

    private fun pickTemplate(index: Int) {
        click(R.id.templateButton)
        // index is the position in the template dialog's list; the tests use 1 for Group summary,
        // 2 for Unit summary and 3 for Geofence visits.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    @Test
    fun boundUnitIsSelectedAndPickerListsOnlyBoundUnitsSortedAndSearchable() {
        open()
        click(R.id.itemButton)
        val picker = top()
        // Truck 2 before Truck 10 shows the list is not in plain string order, where "Truck 10"
        // would sort first; Van 1 is absent because only bound units are listed.
        until { names(picker) == listOf("Truck 2", "Truck 10") }
        picker.view!!.findViewById<SearchView>(R.id.searchView).editText.setText("10")
        until { names(picker) == listOf("Truck 10") }
        // Picking a row closes the picker. The test waits until the reports controller is on top
        // with its view again before reading the chosen name.
        rows(picker)[0].performClick()
        until { top() === reports && reports.view != null }
        assertEquals("Truck 10", text(R.id.itemButton))
    }

    @Test
    fun aGroupNoTemplateFitsSelectsNoTemplate() {
        open()
        // Group 202 fits no template, so the item button shows its name, All vehicles, and the
        // template button falls back to the plain reports_template label.
        reports.presenter.selectRelevantTemplateAndItem(null, 202, false)
        until { text(R.id.itemButton) == "All vehicles" }
        assertEquals(activity.getString(R.string.reports_template), text(R.id.templateButton))
    }

    @Test
    fun aRefusedTemplateRequestEndsTheLoadingOfThePickerAndOfTheScreen() {
        open()
        // From here on, every reports/templates request is refused with access denied: both the
        // picker's and the one the fresh controller below makes.
        stub.deny("reports/templates")
        click(R.id.itemButton)
        val picker = top()
        until { picker.view!!.findViewById<View>(R.id.noObjectsTextView).visibility == View.VISIBLE }
        assertEquals(View.GONE, picker.view!!.findViewById<View>(R.id.progressBar).visibility)
        val again = ReportsController()
        activity.router.setRoot(RouterTransaction.with(again))
        until { again.view?.findViewById<TextView>(R.id.statusTextView)?.text == activity.getString(R.string.reports_access_denied) }
        assertEquals(View.GONE, again.view!!.findViewById<View>(R.id.progressBar).visibility)
    }

    /** Executes the report over the week and reads the file it opens. */
    private fun executeForTheWeek(): String {
        // FileProvider keeps the roots it found in a static map: drop those of an earlier test's app
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The week interval runs from six days ago at 00:00 to today at 23:59, which the execute
        // test checks in the report header.
        click(R.id.weekButton)
        click(R.id.executeButton)
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each started activity is seen
        // once, and later assertNull checks see only newer starts.
        until { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("text/html", intent!!.type)
        // The opened URI's last path segment names the file the app saved under cacheDir/reports.
        return File(app.cacheDir, "reports/" + intent!!.data!!.lastPathSegment).readText()
    }

    @Test
    fun geofenceTemplateSelectsListsAndRunsOnlyItsBoundGeofence() {
        open()
        pickTemplate(3)
        until { text(R.id.templateButton) == "Geofence visits" && text(R.id.itemButton) == "Depot" }
        click(R.id.itemButton)
        val picker = top()
        until { names(picker) == listOf("Depot") }
        rows(picker)[0].performClick()
        until { top() === reports && reports.view != null }
        val html = executeForTheWeek()
        assertTrue(html, html.contains("<h1>Geofence visits</h1><p>Depot: ") && html.contains("<tr><td>Truck 2</td>"))
    }

    @Test
    fun executeOpensTheReportTheStubComputedForTheUnitAndInterval() {
        var shown = false
        // Subscribed before open, so a REPORT_SHOWN event is caught whenever it fires.
        component.eventBus.subscribe(Event.REPORT_SHOWN) { shown = true }
        open()
        val html = executeForTheWeek()
        val today = LocalDate.now(ZoneId.of("Europe/Riga"))
        assertTrue(html, html.contains("<h1>Trips</h1><p>Truck 2: ${today.minusDays(6)} 00:00 - $today 23:59 (portrait)"))
        // split gives one more piece than there are matches, so this requires exactly three Truck
        // 2 rows.
        assertEquals(html, 3, html.split("<tr><td>Truck 2</td>").size - 1)
        until { shown && text(R.id.statusTextView).isEmpty() }
    }

    @Test
    fun unboundTemplateListsEveryUnitAndAnEmptyIntervalHasNoData() {
        open()
        pickTemplate(2)
        until { text(R.id.templateButton) == "Unit summary" }
        click(R.id.itemButton)
        val picker = top()
        until { names(picker) == listOf("Truck 2", "Truck 10", "Van 1") }
        // Row 2 is Van 1, the third name in the list just checked.
        rows(picker)[2].performClick()
        until { top() === reports && reports.view != null }
        click(R.id.yesterdayButton)
        click(R.id.executeButton)
        // Yesterday's interval holds no data for Van 1, so the status shows reports_no_data and no
        // viewer intent is started.
        until { text(R.id.statusTextView) == activity.getString(R.string.reports_no_data) }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun templateTheViewerMayNotRunShowsAccessDenied() {
        open("viewer", "viewer123")
        pickTemplate(1)
        until { text(R.id.templateButton) == "Group summary" && text(R.id.itemButton) == "Trucks" }
        click(R.id.executeButton)
        until { text(R.id.statusTextView) == activity.getString(R.string.reports_access_denied) }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
