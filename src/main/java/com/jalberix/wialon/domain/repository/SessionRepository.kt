/*
 * Declares session state for the domain layer. This covers login by token or hash, logout and
 * session checks keyed by a session id, monitoring mode with its monitored unit and group ids,
 * geofence visibility, server time, measure systems, local and account expiration dates, and UI
 * state such as the navigation menu and the unit info tab. GetWialonLocalExpiredDate reads
 * getDateOfLocalExpiration, getDateOfLastLocalExpirationAlert and getServerTimeWithZone from here.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.menu.ProfileTypeNameDomain

interface SessionRepository {

    fun login(token: String)

    fun loginWithHash(hash: String)

    /**
     * isNeedToRemoveToken defaults to false.
     */
    fun logout(sid: String, isNeedToRemoveToken: Boolean = false)

    fun checkSession(sid: String)

    /**
     * Both ids are nullable, and isRemoved defaults to false.
     */
    fun changeGeoFenceVisibility(resId: Long?, zoneId: Long?, visible: Boolean, isRemoved: Boolean = false)

    fun getShownGeoFences(): HashMap<Long, List<Long>>

    fun setMonitoringMode(isHostingMode: Boolean)

    fun setIsUnitsMonitoringMode(isUnitsMode: Boolean)

    fun isUnitsMonitoringMode(): Boolean

    fun isHostingMonitoringMode(): Boolean

    fun getResourceMeasureSystem(resourceId: Long): Int

    fun setServerTime(serverTime: Long)

    fun getUserId(): Long

    fun getSid(): String

    fun getResourceId(): Long

    fun getMonitoringUnitIds(isHosting: Boolean, isUnitsTab: Boolean): List<Long>

    fun updateMonitoringIds(unitsIds: List<Long>, isHostingMode: Boolean)

    /**
     * Overloads the list version above, taking a map from Long keys to lists of Long ids for the
     * same mode.
     */
    fun updateMonitoringIds(map: Map<Long, List<Long>>, isHostingMode: Boolean)

    fun getMonitoringGroupsIds(isHostingMode: Boolean): List<Long>

    fun getNavigationMenuItems(): List<NavigationMenuItem>

    fun setNavigationMenuItems(list: List<NavigationMenuItem>)

    fun getToken(): String

    fun setToken(token: String)

    /**
     * A null value makes GetWialonLocalExpiredDate return a failure.
     */
    fun getDateOfLocalExpiration() : Long?

    fun getDateOfLastLocalExpirationAlert(): Long

    /**
     * GetWialonLocalExpiredDate's one-day gap is measured from the value stored here, so this must
     * be called when an alert is shown.
     */
    fun setDateOfLastLocalExpirationAlert(date: Long)

    fun clearNewUnits()

    fun addNewUnits()

    fun isNewUnitsAvailable(): Boolean

    /**
     * GetWialonLocalExpiredDate calls this twice: once for the time in milliseconds and once for
     * the time zone.
     */
    fun getServerTimeWithZone(): ServerTime

    fun isAlreadyLoggingExpiration() : Boolean

    fun setIsAlreadyLoggingExpiration(value: Boolean)

    fun getMeasureSystem() : Int

    fun getCurrentResourceMeasureSystem() : Int

    fun getDateOfExpirationAlert() : Pair<Long, String>

    fun getGPRSDuration() : Long?

    fun createLocatorUrl(time: Long, unitsIds: LongArray): String

    fun getUser() : AppUser

    fun getUserMoveDuration() : Long

    fun getTypeLibrary() : List<ProfileTypeNameDomain>

    fun isSameMobileAppProperties(currentAppName: String, currentAppId: String, currentDevice: String): Boolean

    fun isSameFcmTokens(): Boolean

    fun setUnitInfoTab(tab: Pair<Int, Int>)

    fun getUnitInfoTab(): Pair<Int, Int>
}
