/*
 * Declares the server calls for geofences: a full listing with groups, one geofence's details, and
 * create, update and delete. GeoFenceDataRepository mirrors the results of these calls into its
 * cache.
 */
package com.jalberix.wialon.data.repository.geofence

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

interface GeoFenceRemote {
    fun getGeoFences(): GeoFencesData
    /** Points are empty unless loadPoints. */
    fun getDetails(resourceId: Long, zoneId: Long, loadPoints: Boolean): GeoFenceDetails
    /** The server picks the id (details.id is ignored). */
    fun createGeoFence(details: GeoFenceDetails): GeoFenceDomainEntity
    /**
     * Returns the geofence as the server stored it; this is what gets cached.
     */
    fun updateGeoFence(details: GeoFenceDetails): GeoFenceDomainEntity
    fun deleteGeoFence(resourceId: Long, zoneId: Long)
}

data class GeoFencesData(val geoFences: List<GeoFenceDomainEntity>, val groups: List<GeoFencesGroupData>)
