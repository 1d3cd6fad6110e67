/*
 * Robolectric tests of the root screen shown after login: its tab bar and unread badge, the server
 * licence alert that may appear once a day, and the stored "later" answer to the rating prompt.
 * Each test logs in, starts MainActivity and waits for the tab bar to have children before
 * touching it. Dialogs are read back through ShadowDialog.
 */
package com.jalberix.wialon.presentation.root

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalberix.wialon.AppTest
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class RootTest : AppTest() {

    /** Logs in, starts the app (the stored token opens the root) and waits for the tabs. */
    private fun startRoot(): MainActivity {
        loginAs()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // childCount ?: 0 treats a missing bar as empty, so the wait lasts until the bar exists
        // and holds tabs.
        waitFor { activity.findViewById<LinearLayout>(R.id.rootTabBar)?.childCount ?: 0 > 0 }
        return activity
    }

    private fun tabs(activity: MainActivity) = activity.findViewById<LinearLayout>(R.id.rootTabBar).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }
    }

    private fun messages() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    @Test
    fun theRootShowsTheSessionsTabsAndTheUnreadBadge() {
        val tabs = tabs(startRoot())
        assertEquals(listOf("Units", "Reports", "Notifications", "Settings"),
            tabs.map { it.findViewById<Button>(R.id.rootTabButton).text.toString() })
        // Only the Notifications tab, index 2, is expected to show a badge; the Reports badge must
        // stay gone.
        waitFor { tabs[2].findViewById<View>(R.id.rootTabBadge).visibility == View.VISIBLE }
        assertEquals(View.GONE, tabs[1].findViewById<View>(R.id.rootTabBadge).visibility)
    }

    @Test
    fun theLocalExpirationAlertShowsTheServerZoneDateOnceADay() {
        startRoot()
        val session = component.sessionRepository
        // In SimpleDateFormat, "yyy" prints the full year; Riga is the zone the alert's date is
        // expected in.
        val date = SimpleDateFormat("d MMMM yyy").apply { timeZone = TimeZone.getTimeZone("Europe/Riga") }
            .format(session.getDateOfLocalExpiration()!!)
        val alert = "The server's licence expires on $date"
        val account = { messages().any { it.startsWith("Your account expires") } }
        waitFor { alert in messages() && account() && session.getDateOfLastLocalExpirationAlert() > 0 }
        val shown = session.getDateOfLastLocalExpirationAlert()
        assertTrue(Math.abs(shown - session.getServerTimeWithZone().timeInMs) < TimeUnit.MINUTES.toMillis(1))

        // Dismissing every dialog first makes messages() list only what the second activity shows.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { account() }
        // A further 1.5 s gives the second start time to show the licence alert if it were going
        // to; it must not appear again on the same day.
        val end = System.currentTimeMillis() + 1_500
        waitFor { System.currentTimeMillis() > end }
        assertTrue(alert !in messages())
    }

    @Test
    fun aRateLaterAnswerStoresTheDateAndTheCount() {
        val prefs = app.getSharedPreferences("app_settings", 0)
        // An install date 30 days back, committed synchronously before the activity starts, is
        // meant to make the app offer the rating dialog.
        prefs.edit().putLong("firstInstallDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)).commit()
        val activity = startRoot()
        tabs(activity)[3].findViewById<View>(R.id.rootTabButton).performClick()
        var rate: AlertDialog? = null
        waitFor { rate = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.listView != null }; rate != null }
        // Item 2 of the rating list is the later answer, which should raise laterCount_1 to 1 and
        // set rateLaterDate to now.
        rate!!.listView.performItemClick(null, 2, 2)
        waitFor { prefs.getInt("laterCount_1", 0) == 1 }
        assertTrue(System.currentTimeMillis() - prefs.getLong("rateLaterDate", 0) < TimeUnit.MINUTES.toMillis(1))
    }
}
