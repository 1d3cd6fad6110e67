package com.jalberix.wialon.data.repository.history

/**
 * from and to are Unix seconds. HistoryDataRepository converts from ms before calling.
 */
interface HistoryRemote {
    /** Trips, parkings and registered events of a unit between from and to (Unix seconds). */
    fun getDayEvents(unitId: Long, from: Long, to: Long): List<HistoryEventData>
}

/** type: "trip", "parking" or "registered"; triggerType is a TriggerType value for registered events. */
data class HistoryEventData(
    val id: Long = 0,
    val type: String = "",
    val triggerType: String? = null,
    val name: String = "",
    val value: String = "",
    val from: Long = 0,
    val lat: Double = 0.0,
    val lon: Double = 0.0
)
