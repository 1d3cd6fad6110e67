/*
 * Declares geofence access for the domain layer. It lists zones and zone groups, looks up zones by
 * position, creates, updates, copies and deletes one zone addressed by a resource id and a zone
 * id, and groups units by zone for the dashboard.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

interface GeoFenceRepository {

    fun getGeoFences(): List<GeoFenceDomainEntity>

    fun getGeoFenceNameByPoint(position: Position): List<Address>

    /**
     * loadPoints defaults to false when omitted.
     */
    fun getGeoFenceDetails(resId: Long, zoneId: Long,
                           loadPoints: Boolean = false): GeoFenceDetails

    fun updateGeoFence(geoFenceDetails: GeoFenceDetails) : GeoFenceDomainEntity

    fun createGeoFence(geoFenceDetails: GeoFenceDetails) : GeoFenceDomainEntity

    fun copyGeoFence(geoFenceDetails: GeoFenceDetails) : GeoFenceDomainEntity

    fun deleteGeoFence(resId: Long, zoneId: Long)

    /**
     * Has no return value, unlike getGeoFenceNameByPoint, which returns addresses for a position.
     */
    fun getGeoFencesByPoint(position: Position, resZoneIds: List<String>)

    /**
     * Maps each zone to the pairs of unit and optional state assigned to it. UnitState may be null
     * within a pair.
     */
    fun resolveZonesForDashboard(unitPairs: List<Pair<AppUnit, UnitState?>>,
                                 resZoneIds: List<String>)
            : Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState?>>>

    fun getGeoFencesGroups() : List<GeoFencesGroup>
}
