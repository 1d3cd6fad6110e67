/*
 * Reads and writes the cached geofences and geofence groups. Geofence inserts replace rows that
 * clash on the resourceId and geofenceId index. Group inserts use Room's default ABORT strategy,
 * so a group that conflicts with an existing key makes insertGroups throw; clearing with
 * deleteGroups first avoids that.
 */
package com.jalberix.wialon.local.database.geofences

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.database.GeoFenceEntity

@Dao
interface GeoFenceDao {
    @Query("DELETE FROM geofences")
    fun deleteGeoFences()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGeoFences(geoFences: List<GeoFenceEntity>)

    @Query("DELETE FROM geofences WHERE resourceId = :resourceId AND geofenceId = :geofenceId")
    fun deleteGeoFence(resourceId: Long, geofenceId: Long)

    /**
     * Sorted by resource, then geofence id, so the order is stable between reads.
     */
    @Query("SELECT * FROM geofences ORDER BY resourceId, geofenceId")
    fun getGeoFences(): List<GeoFenceEntity>

    /**
     * Returns each resource that has at least one cached geofence, once.
     */
    @Query("SELECT DISTINCT resourceId FROM geofences")
    fun getResourceIds(): List<Long>

    @Query("DELETE FROM geofences_groups")
    fun deleteGroups()

    @Insert
    fun insertGroups(groups: List<GeoFencesGroupEntity>)

    @Query("SELECT * FROM geofences_groups ORDER BY resourceId, geoFencesGroupId")
    fun getGroups(): List<GeoFencesGroupEntity>
}
