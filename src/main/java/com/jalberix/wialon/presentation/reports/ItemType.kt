package com.jalberix.wialon.presentation.reports

/** The kind of object a report template runs on. */
enum class ItemType {
    UNITS, GROUPS, GEOFENCES, GEOFENCES_GROUPS
}
