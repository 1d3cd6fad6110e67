package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Read access to a unit's past events over a time range.
 */
interface HistoryRepository {

    /** The unit's events (trips, parkings, fuelings, registered events...) in [from]..[to] (ms), by time. */
    fun getUnitEvents(unitId: Long, from: Long, to: Long): List<UnitEvent>
}
