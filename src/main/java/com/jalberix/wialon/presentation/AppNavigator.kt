package com.jalberix.wialon.presentation

/** Moves between the app's screens; implemented over the activity's router. */
interface AppNavigator {
    /** Opens a generated report file. */
    fun showReport(filePath: String)
    /**
     * Navigation only; none of these return a result.
     */
    fun openLogin()
    fun openRoot()
    fun openHelp()
}
