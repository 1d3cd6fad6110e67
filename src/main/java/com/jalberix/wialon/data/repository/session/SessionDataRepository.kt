/*
 * Keeps the logged-in session on the device: login fetches session data through SessionRemote and
 * writes it into SessionLocal, and almost every other method reads or writes one SessionLocal
 * value. Server time is stored as an offset from the device clock, refreshed by login,
 * checkSession and setServerTime, and turned back into a clock by getServerTimeWithZone.
 * Monitoring choices are kept separately per hosting mode, and geofence visibility as lists of
 * zone ids per resource. The server URL comes from SettingsRepository and the push token to
 * compare from AppSettingsLocal.
 */
package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.menu.ProfileTypeNameDomain
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import com.jalberix.wialon.remote.api.ServerException
import java.text.SimpleDateFormat
import java.util.TimeZone

class SessionDataRepository(
    private val remote: SessionRemote,
    private val local: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val settingsRepository: SettingsRepository
) : SessionRepository {

    /**
     * Overwrites every session field from the server's reply, so values from an earlier login do
     * not carry over; remote times are Unix seconds and are multiplied by 1000 here to match
     * SessionLocal's milliseconds.
     */
    override fun login(token: String) {
        val data = remote.login(token)
        with(local) {
            sid = data.sid
            this.token = token
            userId = data.user.id
            userName = data.user.name
            resourceId = data.resourceId
            measureSystem = data.measureSystem
            // The offset is server clock minus device clock in ms; for example a server time of
            // 1700000000 s read while the device shows 1699999999000 ms gives an offset of 1000.
            serverTimeOffset = data.serverTime * 1000 - System.currentTimeMillis()
            timeZone = data.timeZone
            serverVersion = data.version
            menu = data.menu.map { NavigationMenuItem(it) }
            // The safe call keeps a missing expiration as null instead of turning it into 0.
            accountExpiration = data.accountExpiration?.times(1000)
            localExpiration = data.localExpiration?.times(1000)
            // A new server session tracks nothing yet.
            trackedUnits = emptyList()
            trackedGroups = emptyList()
            infoUnitId = 0
        }
    }

    /** The server opens a session from an authorization hash as from a token. */
    override fun loginWithHash(hash: String) = login(hash)

    override fun logout(sid: String, isNeedToRemoveToken: Boolean) {
        // The stored sid is cleared only when it is the one being logged out, so an older sid
        // cannot wipe a newer session.
        if (sid == local.sid) local.sid = ""
        if (isNeedToRemoveToken) local.token = ""
    }

    override fun checkSession(sid: String) {
        // An empty or stale sid is rejected before any network call, with the same INVALID_SESSION
        // error the server reports.
        if (sid.isEmpty() || sid != local.sid) throw ServerException(ServerException.INVALID_SESSION)
        val time = remote.getServerTime()
        local.serverTimeOffset = time.serverTime * 1000 - System.currentTimeMillis()
        local.timeZone = time.timeZone
    }

    override fun changeGeoFenceVisibility(resId: Long?, zoneId: Long?, visible: Boolean, isRemoved: Boolean) {
        if (resId == null || zoneId == null) return
        // Works on a copy, because SessionLocal saves only when the whole map is assigned back.
        val shown = local.shownGeoFences.toMutableMap()
        // The zone is removed first so that showing an already shown zone does not add it twice;
        // e.g. {5=[1, 2]} with zone 2 shown stays {5=[1, 2]}, while hiding zone 1 from {5=[1]}
        // leaves an empty list.
        val zones = shown[resId].orEmpty() - zoneId
        shown[resId] = if (visible && !isRemoved) zones + zoneId else zones
        // Empty lists are dropped, so a resource with no shown zones leaves the map entirely.
        local.shownGeoFences = shown.filterValues { it.isNotEmpty() }
    }

    override fun getShownGeoFences(): HashMap<Long, List<Long>> = HashMap(local.shownGeoFences)

    override fun setMonitoringMode(isHostingMode: Boolean) {
        local.isHostingMode = isHostingMode
    }

    override fun setIsUnitsMonitoringMode(isUnitsMode: Boolean) {
        local.isUnitsMode = isUnitsMode
    }

    override fun isUnitsMonitoringMode() = local.isUnitsMode

    override fun isHostingMonitoringMode() = local.isHostingMode

    /** Only the account's own measure system is known; every resource is taken to share it. */
    override fun getResourceMeasureSystem(resourceId: Long) = local.measureSystem

    override fun setServerTime(serverTime: Long) {
        // Unlike login and checkSession, this takes the server time already in milliseconds, since
        // it subtracts the device clock directly.
        local.serverTimeOffset = serverTime - System.currentTimeMillis()
    }

    override fun getUserId() = local.userId

    override fun getSid() = local.sid

    override fun getResourceId() = local.resourceId

    /**
     * On the units tab the units chosen for the mode are returned, empty if never chosen; on the
     * groups tab the units of all chosen groups are merged without duplicates, e.g. {10=[1, 2],
     * 11=[2, 3]} gives [1, 2, 3].
     */
    override fun getMonitoringUnitIds(isHosting: Boolean, isUnitsTab: Boolean): List<Long> =
        if (isUnitsTab) local.monitoringUnits(isHosting).orEmpty()
        else local.monitoringGroups(isHosting).values.flatten().distinct()

    override fun updateMonitoringIds(unitsIds: List<Long>, isHostingMode: Boolean) =
        local.setMonitoringUnits(isHostingMode, unitsIds)

    override fun updateMonitoringIds(map: Map<Long, List<Long>>, isHostingMode: Boolean) =
        local.setMonitoringGroups(isHostingMode, map)

    override fun getMonitoringGroupsIds(isHostingMode: Boolean) = local.monitoringGroups(isHostingMode).keys.toList()

    override fun getNavigationMenuItems() = local.menu

    override fun setNavigationMenuItems(list: List<NavigationMenuItem>) {
        local.menu = list
    }

    override fun getToken() = local.token

    override fun setToken(token: String) {
        local.token = token
    }

    override fun getDateOfLocalExpiration() = local.localExpiration

    override fun getDateOfLastLocalExpirationAlert() = local.lastLocalExpirationAlert

    override fun setDateOfLastLocalExpirationAlert(date: Long) {
        local.lastLocalExpirationAlert = date
    }

    override fun clearNewUnits() {
        local.newUnits = false
    }

    override fun addNewUnits() {
        local.newUnits = true
    }

    override fun isNewUnitsAvailable() = local.newUnits

    /**
     * Rebuilds the server's current time from the device clock plus the stored offset, so no
     * network call is needed.
     */
    override fun getServerTimeWithZone() =
        ServerTime(System.currentTimeMillis() + local.serverTimeOffset, TimeZone.getTimeZone(local.timeZone))

    override fun isAlreadyLoggingExpiration() = local.loggingExpiration

    override fun setIsAlreadyLoggingExpiration(value: Boolean) {
        local.loggingExpiration = value
    }

    override fun getMeasureSystem() = local.measureSystem

    override fun getCurrentResourceMeasureSystem() = getResourceMeasureSystem(local.resourceId)

    /** The account expiration (0 when none) and its date in the server's zone. */
    override fun getDateOfExpirationAlert(): Pair<Long, String> {
        val date = local.accountExpiration ?: 0
        // Formatted in the server's time zone so the shown day follows the server's calendar, not
        // the device's.
        val format = SimpleDateFormat("d MMMM yyy").apply { timeZone = TimeZone.getTimeZone(local.timeZone) }
        return date to format.format(date)
    }

    override fun getGPRSDuration() = local.gprsDuration

    override fun createLocatorUrl(time: Long, unitsIds: LongArray) =
        "${settingsRepository.getServerUrl().trimEnd('/')}/locator?t=${local.token}&u=${unitsIds.joinToString(",")}&till=${time / 1000}"

    override fun getUser() = AppUser(local.userId, local.userName)

    override fun getUserMoveDuration() = local.userMoveDuration

    override fun getTypeLibrary() = remote.getTypeLibrary().map { ProfileTypeNameDomain(it.key, it.name, it.comment) }

    /**
     * Compares with the "appName|appId|device" string kept in pushApp, so the three values must be
     * joined in this order with "|".
     */
    override fun isSameMobileAppProperties(currentAppName: String, currentAppId: String, currentDevice: String) =
        local.pushApp == "$currentAppName|$currentAppId|$currentDevice"

    /**
     * An empty stored push token never counts as the same, even when the FCM token is empty too.
     */
    override fun isSameFcmTokens() = local.pushToken.isNotEmpty() && local.pushToken == appSettingsLocal.fcmToken

    override fun setUnitInfoTab(tab: Pair<Int, Int>) {
        local.unitInfoTab = "${tab.first},${tab.second}"
    }

    /**
     * Reverses setUnitInfoTab's "first,second" form, e.g. "2,1" gives (2, 1); the stored default
     * is "0,0".
     */
    override fun getUnitInfoTab(): Pair<Int, Int> = local.unitInfoTab.split(',').let { it[0].toInt() to it[1].toInt() }
}
