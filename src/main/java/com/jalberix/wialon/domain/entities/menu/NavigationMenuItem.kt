package com.jalberix.wialon.domain.entities.menu

/** A tab of the root screen; [key] is one of the constants below. */
data class NavigationMenuItem(val key: String, val isVisible: Boolean = true) {
    /**
     * Keys are plain strings, so a stored value that matches none of these is not recognised.
     */
    companion object {
        const val UNITS = "units"
        const val MAP = "map"
        const val REPORTS = "reports"
        const val NOTIFICATIONS = "notifications"
        const val SETTINGS = "settings"
    }
}
