/*
 * Drives the login screens of MainActivity against the stub and reads outcomes from the router's
 * top controller, the error TextView and the session repository. openLogin starts at the
 * SingleLoginController start screen and clicks through to the LoginController form; submit fills
 * both fields and presses submit. Local checks are read right after a click, while server answers
 * are awaited on the main looper.
 */
package com.jalberix.wialon.presentation.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalberix.wialon.AppTest
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    private fun top(activity: MainActivity) = activity.router.backstack.last().controller

    /** Starts the app and opens the full login screen from the start screen's Login button. */
    private fun openLogin(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { true }
        assertTrue(top(activity) is SingleLoginController)
        activity.findViewById<View>(R.id.loginButton).performClick()
        waitFor { top(activity) is LoginController }
        return activity
    }

    private fun MainActivity.submit(user: String, password: String) {
        findViewById<EditText>(R.id.userNameEditText).setText(user)
        findViewById<EditText>(R.id.passwordEditText).setText(password)
        findViewById<View>(R.id.loginSubmitButton).performClick()
    }

    /**
     * Null while the error view is hidden, so a stale message that is not on screen never matches.
     */
    private fun MainActivity.error() = findViewById<TextView>(R.id.loginErrorTextView).takeIf { it.isShown }?.text?.toString()

    @Test
    fun theStartScreenShowsTheWhiteLabelLogoAndItsHelpLinkOpensHelp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { true }
        // Only the white-label logo shows; the default logo and the greeting stay hidden.
        assertTrue(activity.findViewById<View>(R.id.witelabelLogoImageView).isShown)
        assertFalse(activity.findViewById<View>(R.id.wialonLogoImageView).isShown)
        assertFalse(activity.findViewById<View>(R.id.helloTextView).isShown)
        activity.findViewById<View>(R.id.helpLink).performClick()
        // The help link opens the server URL plus /help, and AppTest has pointed that URL at the
        // stub.
        assertEquals(stub.url() + "/help", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun loginThroughTheScreensReachesTheRoot() {
        val activity = openLogin()
        activity.submit("admin", "admin123")
        waitFor { top(activity).javaClass.simpleName == "RootController" }
        assertTrue(component.sessionRepository.getToken().isNotEmpty())
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordShowsAnErrorAndStays() {
        val activity = openLogin()
        // An empty password is rejected without a server call, so the error is read right away.
        activity.submit("admin", "")
        assertEquals("Enter the user name and the password", activity.error())
        activity.submit("admin", "wrong")
        // A wrong password needs the server's answer, so the test waits for its message.
        waitFor { activity.error() == "Wrong user name or password" }
        assertTrue(top(activity) is LoginController)
        // The token stays empty after the refused login.
        assertEquals("", component.sessionRepository.getToken())
    }

    @Test
    fun aStoredTokenLogsInByItself() {
        // loginAs stores a token first, so a new activity reaches the root without the login
        // screens.
        loginAs()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { top(activity).javaClass.simpleName == "RootController" }
        // The server time zone comes from the stub's session answer.
        assertEquals("Europe/Riga", component.sessionRepository.getServerTimeWithZone().timeZone.id)
    }
}
