@file:JvmName("GeoFencesGroupEntityKt")

package com.jalberix.wialon.local.database.geofences

import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData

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
