package com.jalberix.wialon.data.repository.geofence

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

interface GeoFenceRemote {
    fun getGeoFences(): GeoFencesData
}

data class GeoFencesData(val geoFences: List<GeoFenceDomainEntity>, val groups: List<GeoFencesGroupData>)
