package com.jalberix.wialon.domain.entities.geofences

import com.jalberix.wialon.domain.entities.Position

/** A geofence with its shape: [type] as GeoFenceDomainEntity.type, [width] line width or radius in m. */
data class GeoFenceDetails(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val type: Int,
    val width: Double?,
    val color: Int?,
    val points: List<Position>
)
