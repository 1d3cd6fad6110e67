/*
 * Sets up the app's single screen host. A bare FrameLayout gets a Conductor router, and the app's
 * navigator is pointed at this activity. The login start screen becomes the root only when no
 * saved state brought one back. The navigator's reference is set in onCreate and cleared in
 * onDestroy, so navigation through it works only while an instance is alive.
 */
package com.jalberix.wialon.presentation

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.App
import com.jalberix.wialon.presentation.login.SingleLoginController

/** Hosts the Conductor router; the navigator acts through it while the activity lives. */
class MainActivity : AppCompatActivity() {

    lateinit var router: Router
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        router = Conductor.attachRouter(this, container, savedInstanceState)
        (application as App).component.navigator.activity = this
        // On recreation the router rebuilds its back stack from savedInstanceState, so setting the
        // root again here would throw that stack away.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(SingleLoginController()))
        }
    }

    override fun onDestroy() {
        val navigator = (application as App).component.navigator
        // Cleared only if it still points here, so a newer instance that has already registered
        // itself is not unset.
        if (navigator.activity === this) navigator.activity = null
        super.onDestroy()
    }

    @Deprecated("Conductor handles back through the router")
    override fun onBackPressed() {
        if (!router.handleBack()) super.onBackPressed()
    }
}
