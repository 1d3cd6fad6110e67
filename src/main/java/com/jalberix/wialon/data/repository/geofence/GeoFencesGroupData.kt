/*
 * Holds one fetched geofence group; geoFences lists member geofence ids or is null.
 */
package com.jalberix.wialon.data.repository.geofence

data class GeoFencesGroupData(
    val geoFencesGroupId: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<Long>?
)
