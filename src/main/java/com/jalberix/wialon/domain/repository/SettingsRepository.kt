/*
 * Declares the loading and saving of user settings for the domain layer. One load call returns a
 * Settings object, per-field save methods store map and display options, and further methods
 * answer server and permission queries.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Settings

interface SettingsRepository {

    fun loadSettings(): Settings

    fun saveIsShowNotificationEventsInHistory(value: Boolean)

    fun saveMapLayer(layer: Int)

    fun saveUseGoogleTraffic(useGoogleTraffic: Boolean)

    fun saveUseIcon(isUseUnitIcon: Boolean)

    fun saveUseName(isUseUnitName: Boolean)

    fun saveClustering(isClustering: Boolean)

    fun saveShowZoomButton(showZoomButton: Boolean)

    /**
     * Takes no argument, unlike the per-field save methods above.
     */
    fun saveSettings()

    fun getServerUrl(): String

    fun saveClusteringAlreadyChangedAutomatically(value: Boolean)

    fun isLocalVersionLowerThan2204(): Boolean

    fun canChangeServer(): Boolean

    /**
     * Answers per Long key, rather than with one flag as canCrudNotification does.
     */
    fun canCrudGeoFences(): Map<Long, Boolean>

    fun canCrudNotification(): Boolean

    fun saveRingtoneId(ringtoneId: Int)

    fun saveGeoFences(isUseGeoFences: Boolean)

    fun saveGeoFencesInsteadLayer(isUseGeoFencesInsteadLayer: Boolean)

    fun saveBlockScreenMode(mode: Int)
}
