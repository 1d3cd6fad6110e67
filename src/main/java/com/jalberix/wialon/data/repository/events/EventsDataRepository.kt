package com.jalberix.wialon.data.repository.events

import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.repository.EventsRepository
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateDataFlagsSpec
import com.jalberix.wialon.remote.item.ItemEventsResponse

class EventsDataRepository(
    private val eventsRemote: EventsRemote,
    private val batchRemote: BatchRemote,
    private val itemRemote: ItemRemote,
    private val itemLocal: ItemLocal,
    private val session: SessionLocal
) : EventsRepository {

    /**
     * Tracks the monitored units (every unit the user may see when none were chosen) and groups of
     * the current mode, changing only the difference to what the server tracks already.
     */
    override fun updateSessionItems() {
        val units = session.monitoringUnits(session.isHostingMode) ?: itemRemote.searchUnits().map { it.id }
        val groups = session.monitoringGroups(session.isHostingMode).keys.toList()
        val trackedUnits = session.trackedUnits
        val trackedGroups = session.trackedGroups
        val spec = getUpdateDataFlagsSpec(units - trackedUnits.toSet(), trackedUnits - units.toSet(),
            groups - trackedGroups.toSet(), trackedGroups - groups.toSet())
        if (spec.isEmpty) return
        apply(batchRemote.updateDataFlagsAndPoll(spec))
        session.trackedUnits = units
        session.trackedGroups = groups
    }

    override fun pollEvents(): Set<Event> = apply(eventsRemote.poll())

    /** Caches the changed units and follows the server clock. */
    private fun apply(response: ItemEventsResponse): Set<Event> {
        if (response.time > 0) session.serverTimeOffset = response.time * 1000 - System.currentTimeMillis()
        val units = response.events.mapNotNull { it.item }.filter { it.type == ItemType.AVL_UNIT.value }
        units.forEach { itemLocal.saveUnit(it) }
        return if (units.isEmpty()) emptySet() else setOf(Event.UNIT_UPDATE)
    }
}
