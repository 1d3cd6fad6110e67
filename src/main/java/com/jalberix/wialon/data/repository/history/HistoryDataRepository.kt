package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.HistoryRepository

/** The module factory passes every source; the day's events come from the history service alone. */
class HistoryDataRepository(
    eventsRemote: EventsRemote,
    private val historyRemote: HistoryRemote,
    itemLocal: ItemLocal,
    session: SessionLocal,
    appSettingsLocal: AppSettingsLocal
) : HistoryRepository {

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
