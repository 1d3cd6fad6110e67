/*
 * Declares the app-level settings as delegated properties over one preferences file. It adds a
 * JSON-encoded map of navigation apps and per-user counters kept under composed keys.
 */
package com.jalberix.wialon.data.repository.application

import android.content.Context
import com.jalberix.wialon.data.repository.PrefsStore

/** App-level flags and dates (ms), in prefs "app_settings". */
class AppSettingsLocal(context: Context) : PrefsStore(context, "app_settings") {
    var firstInstallDate: Long by pref(0L)
    var isFirstStart: Boolean by pref(true)
    /**
     * Nullable with a null default, so an absent key reads as null and assigning null removes the
     * key.
     */
    var lastVersionCode: Long? by pref<Long?>(null)
    var versionCodeToSkip: Int? by pref<Int?>(null)
    var rootEventSent: Boolean by pref(false)
    var fontScaleEventSent: Boolean by pref(false)
    var rateLaterDate: Long by pref(0L)
    var surveyLaterDate: Long by pref(0L)
    var lastUpdateDate: Long by pref(0L)
    var blockScreenMode: Int by pref(0)
    var fcmToken: String? by pref<String?>(null)
    var neverShowRate: Boolean by pref(false)
    var neverShowSurvey: Boolean by pref(false)
    var dontShowRate: Boolean by pref(false)
    var dateOfLastAccountExpirationAlert: Long by pref(0L)
    var userUniqueId: String? by pref<String?>(null)

    /**
     * Kept as JSON text under navigationApps; an absent key reads as an empty map.
     */
    var navigationApps: Map<String, Int>
        get() = getJson("navigationApps") ?: emptyMap()
        set(value) = putJson("navigationApps", value)

    /** Adds one to the counter [name] of [userId] and returns the new value. */
    fun increment(name: String, userId: Long): Int {
        // A missing key counts as 0, so the first call for a user returns 1.
        val count = prefs.getInt("${name}_$userId", 0) + 1
        put("${name}_$userId", count)
        return count
    }
}
