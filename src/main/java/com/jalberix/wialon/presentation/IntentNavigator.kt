package com.jalberix.wialon.presentation

/** Hands work to other apps through intents. */
interface IntentNavigator {
    /**
     * Does nothing beyond logging when no installed app can open the link.
     */
    fun openUrl(url: String)
    /**
     * Hands [subject] and [text] to a mail app addressed to [to].
     */
    fun sendEmail(to: String, subject: String, text: String)
}
