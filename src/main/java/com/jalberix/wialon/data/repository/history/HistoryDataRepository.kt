/*
 * Fetches a unit's trips, parkings and registered events for an interval and converts them into
 * domain events.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.HistoryRepository

class HistoryDataRepository(private val historyRemote: HistoryRemote) : HistoryRepository {

    /**
     * Bounds go from ms to seconds and start times back to ms, so 90,500 ms is sent as 90 s. Types
     * other than trip or parking become 8, and the results are sorted by time.
     */
    override fun getUnitEvents(unitId: Long, from: Long, to: Long): List<UnitEvent> =
        historyRemote.getDayEvents(unitId, from / 1000, to / 1000).map {
            UnitEvent(it.id, TYPES[it.type] ?: REGISTERED, it.triggerType, it.name, it.value, it.from * 1000, it.lat, it.lon)
        }.sortedBy { it.time }

    private companion object {
        /** EventType values: TRIP, PARKING, REGISTERED_EVENT. */
        val TYPES = mapOf("trip" to 0, "parking" to 1)
        const val REGISTERED = 8
    }
}
