package com.jalberix.wialon.local.database.geofences

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "geofences_groups", indices = [Index(value = ["resourceId", "geoFencesGroupId"], unique = true)])
data class GeoFencesGroupEntity(
    val geoFencesGroupId: Long,
    var resourceId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<Long>
) {
    /**
     * Kept out of the constructor, so data class equals and copy ignore it; zero lets the
     * autoincrement key be assigned on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
