/*
 * Runs the app launch as a Robolectric test with native graphics, so drawing a view yields real
 * pixels for the PNG. Each show call prints the visible non-blank texts, then those of each
 * showing dialog, and writes a screenshot. The login path finds its inputs and button by what is
 * on screen, not by view ids.
 */
package com.jalberix.wialon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.jalberix.wialon.presentation.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): launches MainActivity with the real App against the stub server,
 * prints the texts on screen (and in open dialogs) and writes a screenshot. With -Dlogin=user:password it then logs in
 * through the screens, as a user would, and shows the next screen the same way.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        println("Stub server at ${stub.url()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A waitFor whose condition is always true idles the main looper once, so results posted
        // during setup appear before the dump.
        waitFor { true }
        show(activity, "start")
        // Without the login property the test ends after the first screenshot. A value with no
        // colon leaves the password empty.
        val login = System.getProperty("login")?.split(":") ?: return
        activity.findViewById<View>(R.id.loginButton).performClick()
        // The form counts as ready once two visible EditTexts exist; the first two in view order
        // are taken as user and password.
        waitFor { inputs(activity.window.decorView).size >= 2 }
        val (user, password) = inputs(activity.window.decorView)
        user.setText(login[0])
        password.setText(login.getOrElse(1) { "" })
        // EditTexts are TextViews too, so they are excluded; the first other view whose text is
        // exactly Login gets the click.
        texts(activity.window.decorView).first { it !is EditText && it.text.toString() == "Login" }.performClick()
        // A timeout is caught and becomes reached = false, so a failed login still gets a
        // screenshot, named login-failed.
        val reached = runCatching { waitFor(15_000) { top(activity) == "RootController" } }.isSuccess
        waitFor { true }
        show(activity, if (reached) "after-login" else "login-failed")
    }

    private fun top(activity: MainActivity) = activity.router.backstack.last().controller.javaClass.simpleName

    private fun show(activity: MainActivity, name: String) {
        val root = activity.window.decorView
        println("---- screen: $name (${top(activity)})")
        texts(root).filter { it.isShown && it.text.isNotBlank() }.forEach { println(it.text) }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("-- dialog:")
            texts(dialog.window!!.decorView).filter { it.isShown && it.text.isNotBlank() }.forEach { println(it.text) }
        }
        // The decor view is measured and laid out at 480 × 800 before drawing, matching the
        // bitmap, so the image never depends on an earlier layout size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Written to the screenshot.dir property, or to target when it is unset, as
        // screenshot-<name>.png.
        val file = File(System.getProperty("screenshot.dir", "target"), "screenshot-$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    /**
     * Only shown EditTexts count, so inputs hidden on the screen are skipped.
     */
    private fun inputs(view: View) = texts(view).filterIsInstance<EditText>().filter { it.isShown }
}
