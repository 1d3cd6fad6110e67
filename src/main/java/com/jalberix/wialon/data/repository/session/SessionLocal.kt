package com.jalberix.wialon.data.repository.session

import android.content.Context
import com.jalberix.wialon.data.repository.PrefsStore
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem

/** The logged-in session, in prefs "session". Times in ms; lists and maps are JSON under their own keys. */
class SessionLocal(context: Context) : PrefsStore(context, "session") {
    var sid: String by pref("")
    var token: String by pref("")
    var userId: Long by pref(0L)
    var userName: String by pref("")
    var resourceId: Long by pref(0L)
    var measureSystem: Int by pref(0)
    var serverVersion: Int by pref(0)
    /** Server clock minus device clock. */
    var serverTimeOffset: Long by pref(0L)
    /**
     * Used with TimeZone.getTimeZone, which falls back to GMT for an id it does not know.
     */
    var timeZone: String by pref("UTC")
    /**
     * null when the server sent none; login stores the value in ms.
     */
    var accountExpiration: Long? by pref<Long?>(null)
    var localExpiration: Long? by pref<Long?>(null)
    var lastLocalExpirationAlert: Long by pref(0L)
    /**
     * Monitoring starts in hosting mode with units rather than groups.
     */
    var isHostingMode: Boolean by pref(true)
    var isUnitsMode: Boolean by pref(true)
    var newUnits: Boolean by pref(false)
    var loggingExpiration: Boolean by pref(false)
    /**
     * Kept as "first,second"; getUnitInfoTab splits it on the comma.
     */
    var unitInfoTab: String by pref("0,0")
    /** The unit whose info data flags the server tracks for this session, 0 when none. */
    var infoUnitId: Long by pref(0L)
    /** "appName|appId|device" and token of the push registration made from this app. */
    var pushApp: String by pref("")
    var pushToken: String by pref("")
    var gprsDuration: Long? by pref<Long?>(null)
    var userMoveDuration: Long by pref(0L)

    var menu: List<NavigationMenuItem>
        get() = getJson("menu") ?: emptyList()
        set(value) = putJson("menu", value)

    /** Unit ids the server tracks for this session. */
    var trackedUnits: List<Long>
        get() = getJson("trackedUnits") ?: emptyList()
        set(value) = putJson("trackedUnits", value)

    var trackedGroups: List<Long>
        get() = getJson("trackedGroups") ?: emptyList()
        set(value) = putJson("trackedGroups", value)

    /** Monitored units chosen in a mode; null when never chosen. */
    fun monitoringUnits(isHosting: Boolean): List<Long>? = getJson("units_$isHosting")

    /**
     * Each mode has its own key, e.g. "units_true" for hosting.
     */
    fun setMonitoringUnits(isHosting: Boolean, ids: List<Long>) = putJson("units_$isHosting", ids)

    /** Monitored groups of a mode, each with its unit ids. */
    fun monitoringGroups(isHosting: Boolean): Map<Long, List<Long>> = getJson("groups_$isHosting") ?: emptyMap()

    fun setMonitoringGroups(isHosting: Boolean, groups: Map<Long, List<Long>>) = putJson("groups_$isHosting", groups)

    /**
     * Maps a resource id to the zone ids shown on the map; the lists are never empty.
     */
    var shownGeoFences: Map<Long, List<Long>>
        get() = getJson("shownGeoFences") ?: emptyMap()
        set(value) = putJson("shownGeoFences", value)
}
