/*
 * Loads geofences and their groups from the server and replaces the database cache with them.
 * Point lookups are answered from that cache by bounding box. Creates and updates go to the server
 * first, and the geofence it returns is written to the cache; deletes remove it from both.
 * getGeoFencesByPoint stores its result in geoFencesByPoint instead of returning it, so callers
 * read that property after the call.
 */
package com.jalberix.wialon.data.repository.geofence

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.local.database.AppDatabase
import com.jalberix.wialon.local.database.GeoFenceEntity
import com.jalberix.wialon.local.database.geofences.toData
import com.jalberix.wialon.local.database.geofences.toEntity

/** Geofences and their groups from the server, cached in the app database for lookups by point. */
class GeoFenceDataRepository(private val remote: GeoFenceRemote, private val db: AppDatabase) : GeoFenceRepository {

    /** The result of the last [getGeoFencesByPoint]. */
    var geoFencesByPoint: List<GeoFenceDomainEntity> = emptyList()
        private set

    /**
     * The fetch happens before the transaction, so a failed fetch leaves the cache untouched. The
     * deletes and inserts then run as one transaction.
     */
    private fun refresh(): GeoFencesData {
        val data = remote.getGeoFences()
        db.runInTransaction {
            db.geoFenceDao().deleteGeoFences()
            db.geoFenceDao().insertGeoFences(data.geoFences.map { it.toEntity() })
            db.geoFenceDao().deleteGroups()
            db.geoFenceDao().insertGroups(data.groups.toEntity())
        }
        return data
    }

    override fun getGeoFences() = refresh().geoFences

    /**
     * Refreshes first, then reads the groups back from the database rather than from the fetched
     * data.
     */
    override fun getGeoFencesGroups(): List<GeoFencesGroup> {
        refresh()
        return db.geoFenceDao().getGroups().toData().map {
            GeoFencesGroup(it.geoFencesGroupId, it.resourceId, it.name, it.description, it.geoFences)
        }
    }

    private fun GeoFenceDomainEntity.toEntity() = GeoFenceEntity(0, resourceId, id, name, icon, description, type,
        minX, minY, maxX, maxY, centerX, centerY, false)

    /** Keeps the cache in step with a geofence the server stored. */
    private fun cache(zone: GeoFenceDomainEntity) = zone.also { db.geoFenceDao().insertGeoFences(listOf(it.toEntity())) }

    /**
     * Reads every cached geofence on each call, so each lookup below scans the whole table.
     */
    private fun cached() = db.geoFenceDao().getGeoFences().map {
        GeoFenceDomainEntity(it.geofenceId, it.resourceId, it.name, it.icon, it.description, it.type,
            it.minX, it.minY, it.maxX, it.maxY, it.centerX, it.centerY)
    }

    /** Whether the point lies in the geofence's bounds (x = longitude, y = latitude). */
    private fun GeoFenceDomainEntity.contains(p: Position) =
        minX != null && minY != null && maxX != null && maxY != null && p.lon in minX..maxX && p.lat in minY..maxY

    /**
     * Keys have the form resourceId_geofenceId; for example, resource 7 and geofence 12 match
     * "7_12". Cached geofences not in the list are ignored.
     */
    private fun cachedIn(resZoneIds: List<String>) = cached().filter { "${it.resourceId}_${it.id}" in resZoneIds }

    /**
     * Unlike the two lookups below, this checks every cached geofence, with no resource list.
     */
    override fun getGeoFenceNameByPoint(position: Position) = cached().filter { it.contains(position) }.map { Address(it.name) }

    override fun getGeoFencesByPoint(position: Position, resZoneIds: List<String>) {
        // Only the bounding box is tested, and a geofence with any null bound never matches.
        geoFencesByPoint = cachedIn(resZoneIds).filter { it.contains(position) }
    }

    /**
     * Maps each listed geofence to the units whose current position lies in its bounds. Units with
     * no state or position are skipped, and geofences left with no units are dropped.
     */
    override fun resolveZonesForDashboard(unitPairs: List<Pair<AppUnit, UnitState?>>, resZoneIds: List<String>) =
        cachedIn(resZoneIds).associateWith { zone ->
            unitPairs.filter { pair -> pair.second?.position?.let { zone.contains(it) } == true }
        }.filterValues { it.isNotEmpty() }

    override fun getGeoFenceDetails(resId: Long, zoneId: Long, loadPoints: Boolean) = remote.getDetails(resId, zoneId, loadPoints)

    /**
     * The cache receives the geofence the server returns, not the details that were sent.
     */
    override fun updateGeoFence(geoFenceDetails: GeoFenceDetails) = cache(remote.updateGeoFence(geoFenceDetails))

    override fun createGeoFence(geoFenceDetails: GeoFenceDetails) = cache(remote.createGeoFence(geoFenceDetails))

    /** A new geofence with the same shape and name; the server gives it its own id. */
    override fun copyGeoFence(geoFenceDetails: GeoFenceDetails) = createGeoFence(geoFenceDetails)

    /**
     * The server delete runs first; if it throws, the cached row stays.
     */
    override fun deleteGeoFence(resId: Long, zoneId: Long) {
        remote.deleteGeoFence(resId, zoneId)
        db.geoFenceDao().deleteGeoFence(resId, zoneId)
    }
}
