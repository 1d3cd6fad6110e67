/*
 * Names a group of geofences under one resource and lists its members by Long id.
 */
package com.jalberix.wialon.domain.entities.geofences

import com.jalberix.wialon.domain.core.NamedItem

data class GeoFencesGroup(
    val geoFencesGroupId: Long,
    var resourceId: Long,
    override val name: String,
    val description: String?,
    val geoFences: List<Long>?
) : NamedItem() {
    /**
     * Excluded from equality and copy.
     */
    var isVisible: Boolean? = null
}
