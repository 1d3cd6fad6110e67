/*
 * Maps geofence domain entities to a list row model and picks the row icon from the shape code.
 */
package com.jalberix.wialon.presentation.geofences

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

/** A geofence as lists show it; [type] is its shape (1 line, 2 polygon, 3 circle). */
data class GeoFenceWithVisibleState(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val icon: String?,
    val type: Int?,
    val isVisible: Boolean
) {
    companion object {
        /**
         * Only codes 1 and 3 are matched; 2 and any unknown code fall back to the polygon icon.
         */
        fun getDrawableForGeoFenceType(type: Int): Int = when (type) {
            TYPE_LINE -> R.drawable.ic_geofence_line
            TYPE_CIRCLE -> R.drawable.ic_geofence_circle
            else -> R.drawable.ic_geofence_polygon
        }

        const val TYPE_LINE = 1
        const val TYPE_CIRCLE = 3
    }
}

/**
 * A null isVisible becomes false, while type stays nullable, so callers must resolve a null type
 * before asking for a drawable.
 */
fun GeoFenceDomainEntity.toPresentation() = GeoFenceWithVisibleState(id, resourceId, name, icon, type, isVisible == true)
