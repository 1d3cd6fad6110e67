/*
 * Carries units, groups, geofences and geofence groups together as full entities rather than ids
 * as in Bindings; none of the lists may be null.
 */
package com.jalberix.wialon.domain.entities.reports

import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

data class ItemsForReports(var units: List<SimpleUnit>, var groups: List<Group>, var geoFenceDomainEntities: List<GeoFenceDomainEntity>, var geoFencesGroup: List<GeoFencesGroup>)
