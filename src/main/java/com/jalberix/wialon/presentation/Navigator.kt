/*
 * Carries out screen navigation and outside intents through whatever MainActivity last registered
 * in activity; with none set, every call does nothing. Screen changes go through that activity's
 * router. URLs, mail and report files leave as intents through start, which catches a missing
 * handler app.
 */
package com.jalberix.wialon.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.repository.SettingsRepository
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.login.LoginController
import com.jalberix.wialon.presentation.root.RootController
import java.io.File
import java.net.URLConnection

/** Navigation over the current activity's router, and intents to other apps. */
class Navigator(private val settingsRepository: SettingsRepository) : AppNavigator, IntentNavigator {

    var activity: MainActivity? = null

    override fun showReport(filePath: String) {
        // A name whose extension the JDK's type table does not know gives null, and the wildcard
        // type then lets any viewer offer itself.
        openFile(filePath, URLConnection.guessContentTypeFromName(filePath) ?: "*/*")
    }

    override fun openLogin() {
        // Pushed, so back returns to the screen that was showing.
        activity?.router?.pushController(RouterTransaction.with(LoginController()))
    }

    override fun openRoot() {
        // setRoot replaces the whole back stack, so back from the root does not return to login.
        activity?.router?.setRoot(RouterTransaction.with(RootController()))
    }

    override fun openHelp() {
        openUrl(settingsRepository.getServerUrl() + "/help")
    }

    override fun openUrl(url: String) {
        start(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun sendEmail(to: String, subject: String, text: String) {
        start(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text))
    }

    private fun openFile(path: String, mimeType: String) {
        val activity = activity ?: return
        // The authority must match a FileProvider declared for the app, and the file must lie
        // under its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "com.jalberix.wialon.files", File(path))
        // The grant lets the receiving app read the content URI without its own storage
        // permission.
        start(Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /** Starts another app's activity from the current one; none installed is logged. */
    fun start(intent: Intent) {
        try {
            activity?.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            e("No app for ${intent.action}: ${ex.message}")
        }
    }
}
