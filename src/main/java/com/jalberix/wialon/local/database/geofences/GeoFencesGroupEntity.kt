package com.jalberix.wialon.local.database.geofences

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
    var id: Long = 0
}
