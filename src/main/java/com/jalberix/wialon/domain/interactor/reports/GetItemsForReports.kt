/*
 * Gathers into one result the units, groups, geofences and geofence groups that reports can be
 * built from. It takes no parameters and queries ItemRepository and GeoFenceRepository one after
 * another, in the order written.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.ItemsForReports
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

class GetItemsForReports  @Inject constructor(
        private val repository: ItemRepository,
        private val geoFenceRepository: GeoFenceRepository
): UseCase<ItemsForReports>()  {
    override suspend fun run(): Either<Failure, ItemsForReports> {
        val units = repository.searchUnits()
        val groups = repository.searchGroups()
        val geoFences = geoFenceRepository.getGeoFences()
        val geoFencesGroups = geoFenceRepository.getGeoFencesGroups()
        // No Failure is built here, so an exception from any repository call leaves run uncaught.
        return ItemsForReports(units, groups, geoFences, geoFencesGroups).right()
    }
}
