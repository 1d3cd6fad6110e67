package com.jalberix.wialon

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalberix.wialon.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the real App against a stub server of its own, started with the stub's data for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: App get() = RuntimeEnvironment.getApplication() as App
    val component get() = app.component

    /**
     * Port 0 lets the system pick a free port; url() reports the real one. JUnit makes a new
     * instance, and so a new stub, for each test.
     */
    val stub: StubServer = StubServer.start(0)

    @After
    fun stopStub() = stub.stop()

    @Before
    fun pointAtStub() {
        // commit() writes synchronously, so the app reads the stub URL on its next read.
        app.getSharedPreferences("settings", 0).edit().putString("server_url", stub.url()).commit()
    }

    /** Logs in through the app's own use case, as the login screen does. */
    fun loginAs(user: String = "admin", password: String = "admin123") = runBlocking {
        component.login().params(user, password).run()
    }

    /** Every TextView (buttons and inputs too) under [view]. */
    fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until [done] holds: use cases deliver their results there. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The looper is drained before the first check, so waitFor { true } drains it exactly
        // once.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // check() throws IllegalStateException once the timeout passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Gives background threads time to finish before the next drain.
            Thread.sleep(20)
        }
    }
}
