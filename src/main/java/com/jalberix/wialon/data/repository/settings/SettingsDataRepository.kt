/*
 * Persists display and map preferences as separate preference values and hands them out as one
 * Settings object. loadSettings builds that object and caches it; each save method changes the
 * cached object through update and then writes all of its fields back. It also gives the server
 * address, falling back to the build default, and permission checks drawn from the session's menu
 * and server version and from the geofence resources in the database; the version check counts 0
 * as unknown, so 2100 is lower than 2204 but 0 is not.
 */
package com.jalberix.wialon.data.repository.settings

import android.content.Context
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.data.repository.PrefsStore
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.repository.SettingsRepository
import com.jalberix.wialon.local.database.AppDatabase

/** Preferences in prefs "settings"; the server address is key "server_url". */
class SettingsDataRepository(
    context: Context,
    private val sessionLocal: SessionLocal,
    private val db: AppDatabase
) : PrefsStore(context, "settings"), SettingsRepository {
    /**
     * The only property with an explicit key, "server_url"; its default is the build's SDK URL.
     */
    private var url: String by pref(BuildConfig.SDK_URL, "server_url")
    /**
     * These stored values use shorter names than the Settings fields they hold; saveSettings maps
     * each one, e.g. showZoom holds showZoomButton.
     */
    private var showNotificationEvents: Boolean by pref(true)
    private var mapLayer: Int by pref(0)
    private var googleTraffic: Boolean by pref(false)
    private var useIcon: Boolean by pref(true)
    private var useName: Boolean by pref(true)
    private var clustering: Boolean by pref(false)
    private var showZoom: Boolean by pref(true)
    private var clusteringChanged: Boolean by pref(false)
    private var ringtoneId: Int by pref(0)
    private var useGeoFences: Boolean by pref(false)
    private var geoFencesInsteadLayer: Boolean by pref(false)
    private var blockScreenMode: Int by pref(0)

    /** The settings last loaded; callers change it in place and persist it with [saveSettings]. */
    private var settings: Settings? = null

    /**
     * Arguments are positional, so this order must match Settings's constructor; the new object
     * becomes the cached one that later saves write back.
     */
    override fun loadSettings() = Settings(showNotificationEvents, mapLayer, googleTraffic, useIcon, useName, clustering,
        showZoom, clusteringChanged, ringtoneId, useGeoFences, geoFencesInsteadLayer, blockScreenMode).also { settings = it }

    /**
     * Every save method below goes through update, so it changes in place the same Settings object
     * loadSettings returned, and callers holding it see the new value.
     */
    override fun saveIsShowNotificationEventsInHistory(value: Boolean) = update { isShowNotificationEventsInHistory = value }

    override fun saveMapLayer(layer: Int) = update { mapLayer = layer }

    override fun saveUseGoogleTraffic(useGoogleTraffic: Boolean) = update { this.useGoogleTraffic = useGoogleTraffic }

    override fun saveUseIcon(isUseUnitIcon: Boolean) = update { this.isUseUnitIcon = isUseUnitIcon }

    override fun saveUseName(isUseUnitName: Boolean) = update { this.isUseUnitName = isUseUnitName }

    override fun saveClustering(isClustering: Boolean) = update { this.isClustering = isClustering }

    override fun saveShowZoomButton(showZoomButton: Boolean) = update { this.showZoomButton = showZoomButton }

    override fun saveClusteringAlreadyChangedAutomatically(value: Boolean) = update { clusteringAlreadyChangedAutomatically = value }

    override fun saveRingtoneId(ringtoneId: Int) = update { this.ringtoneId = ringtoneId }

    override fun saveGeoFences(isUseGeoFences: Boolean) = update { this.isUseGeoFences = isUseGeoFences }

    override fun saveGeoFencesInsteadLayer(isUseGeoFencesInsteadLayer: Boolean) =
        update { this.isUseGeoFencesInsteadLayer = isUseGeoFencesInsteadLayer }

    override fun saveBlockScreenMode(mode: Int) = update { blockScreenMode = mode }

    /**
     * Loads first when nothing is cached, so a save before loadSettings still starts from the
     * stored values rather than from defaults.
     */
    private fun update(change: Settings.() -> Unit) {
        (settings ?: loadSettings()).change()
        // Writes every field, not only the changed one.
        saveSettings()
    }

    override fun saveSettings() {
        // Nothing is written when no settings were ever loaded.
        val s = settings ?: return
        showNotificationEvents = s.isShowNotificationEventsInHistory
        mapLayer = s.mapLayer
        googleTraffic = s.useGoogleTraffic
        useIcon = s.isUseUnitIcon
        useName = s.isUseUnitName
        clustering = s.isClustering
        showZoom = s.showZoomButton
        clusteringChanged = s.clusteringAlreadyChangedAutomatically
        ringtoneId = s.ringtoneId
        useGeoFences = s.isUseGeoFences
        geoFencesInsteadLayer = s.isUseGeoFencesInsteadLayer
        blockScreenMode = s.blockScreenMode
    }

    /**
     * A blank stored address falls back to the build default, so there is always an address to
     * contact.
     */
    override fun getServerUrl() = url.ifBlank { BuildConfig.SDK_URL }

    /**
     * Stores the address as given; a blank one makes getServerUrl return the build default again.
     */
    fun saveServerUrl(serverUrl: String) {
        url = serverUrl
    }

    /** The server's version as the session reported it, e.g. 2204; 0 when unknown. */
    override fun isLocalVersionLowerThan2204() = sessionLocal.serverVersion in 1 until 2204

    /** The server address is a setting here. */
    override fun canChangeServer() = true

    /** Geofences of the known resources may be edited when the editor feature is on. */
    override fun canCrudGeoFences(): Map<Long, Boolean> =
        db.geoFenceDao().getResourceIds().associateWith { Features.showGeoFencesEditorLocal }

    /** Users with the notifications tab manage notifications. */
    override fun canCrudNotification() = sessionLocal.menu.any { it.key == NavigationMenuItem.NOTIFICATIONS && it.isVisible }
}
