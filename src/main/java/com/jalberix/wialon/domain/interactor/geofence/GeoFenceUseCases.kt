/*
 * Loads geofences and their groups from the repository. The visibility variant marks each geofence
 * shown or hidden using the session's map from resource id to shown geofence ids.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetGeoFences @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFenceDomainEntity>>() {
    override suspend fun run(): Either<Failure, List<GeoFenceDomainEntity>> = geoFenceRepository.getGeoFences().right()
}

class GetGeoFencesGroups @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFencesGroup>>() {
    override suspend fun run(): Either<Failure, List<GeoFencesGroup>> = geoFenceRepository.getGeoFencesGroups().right()
}

/** Geofences with isVisible set from the session's shown geofences. */
class GetGeoFencesWithVisibility @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<GeoFenceDomainEntity>>() {
    override suspend fun run(): Either<Failure, List<GeoFenceDomainEntity>> {
        val shown = sessionRepository.getShownGeoFences()
        // onEach changes the entities in place and returns the same list, so isVisible is set on
        // the very objects the repository returned.
        return geoFenceRepository.getGeoFences().onEach {
            // A resource missing from the map, or an id not in its entry, gives false. With shown
            // {5: [1]}, geofence 1 of resource 5 is visible and geofence 2 is hidden.
            it.isVisible = shown[it.resourceId]?.contains(it.id) == true
        }.right()
    }
}
