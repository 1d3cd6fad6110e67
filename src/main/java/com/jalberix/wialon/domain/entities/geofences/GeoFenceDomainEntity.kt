/*
 * Value object for one geofence: its id, owning resource, name, and nullable details such as a
 * bounding box and a center point.
 */
package com.jalberix.wialon.domain.entities.geofences

import com.jalberix.wialon.domain.core.NamedItem

data class GeoFenceDomainEntity (
        val id: Long,
        var resourceId: Long,
        override val name: String,
        val icon: String?,
        val description: String?,
        val type: Int?,
        val minX: Double?,
        val minY: Double?,
        val maxX: Double?,
        val maxY: Double?,
        val centerX: Double?,
        val centerY: Double?
        ): NamedItem() {
                /**
                 * Declared outside the constructor, so equals, hashCode and copy ignore it.
                 */
                var isVisible: Boolean? = null
}
