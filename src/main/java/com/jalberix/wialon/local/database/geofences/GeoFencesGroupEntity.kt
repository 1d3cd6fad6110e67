package com.jalberix.wialon.local.database.geofences

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData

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

fun GeoFencesGroupData.toEntity() = GeoFencesGroupEntity(
    geoFencesGroupId = geoFencesGroupId,
    resourceId = resourceId,
    name = name,
    description = description,
    geoFences = geoFences ?: emptyList(),
)

fun Collection<GeoFencesGroupData>.toEntity(): List<GeoFencesGroupEntity> = map { it.toEntity() }

/**
 * The local id is not carried over, so converting back and forth loses it; an empty list stays
 * empty rather than null.
 */
fun GeoFencesGroupEntity.toData() = GeoFencesGroupData(
    geoFencesGroupId = geoFencesGroupId,
    resourceId = resourceId,
    name = name,
    description = description,
    geoFences = geoFences,
)

fun Collection<GeoFencesGroupEntity>.toData(): List<GeoFencesGroupData> = map { it.toData() }
