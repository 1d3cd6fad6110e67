package com.jalberix.wialon.data.repository.events

import com.jalberix.wialon.remote.item.ItemEventsResponse
import com.jalberix.wialon.remote.model.UnitEvent

/**
 * Both calls return results directly, so they block the caller until the server answers.
 */
interface EventsRemote {
    /** Tracked items that changed since the previous poll. */
    fun poll(): ItemEventsResponse
    /** Sensor values computed from the unit's newest messages. */
    fun getSensors(unitId: Long): List<UnitEvent>
}
