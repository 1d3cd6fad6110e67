/*
 * Keeps the server's set of tracked units and groups in line with the session's monitoring choice.
 * It also turns server change batches into cache writes and app events. updateSessionItems sends
 * only the added and removed ids, plus the resource, in one request that also polls; pollEvents
 * only polls. Both responses go through applyResponse, which updates the server clock offset,
 * stores changed units and reports which kinds of data changed.
 */
package com.jalberix.wialon.data.repository.events

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.repository.EventsRepository
import com.jalberix.wialon.remote.api.item.dataflags.RESOURCE_UPDATE_DATA_FLAGS
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateDataFlagsSpec
import com.jalberix.wialon.remote.item.ItemEventsResponse

class EventsDataRepository(
    private val eventsRemote: EventsRemote,
    private val batchRemote: BatchRemote,
    private val itemRemote: ItemRemote,
    private val itemLocal: ItemLocal,
    private val session: SessionLocal
) : EventsRepository {

    /** Tracks the mode's monitored units (all when none chosen), groups and resource; sends only the change. */
    override fun updateSessionItems() {
        // Only a null monitoring list falls back to every unit the search returns; an empty list
        // stays empty.
        val units = session.monitoringUnits(session.isHostingMode) ?: itemRemote.searchUnits().map { it.id }
        val groups = session.monitoringGroups(session.isHostingMode).keys.toList()
        val trackedUnits = session.trackedUnits
        val trackedGroups = session.trackedGroups
        // Each argument is a set difference. With units [1,2,3] and tracked [2,4], the first is
        // [1,3] (units not yet tracked) and the second is [4] (tracked units no longer wanted).
        val spec = getUpdateDataFlagsSpec(units - trackedUnits.toSet(), trackedUnits - units.toSet(),
            groups - trackedGroups.toSet(), trackedGroups - groups.toSet())
        // With nothing to add or remove, no request is sent and the tracked lists stay as they
        // are.
        if (spec.isEmpty) return
        // A resource id of 0 is not added, so only units and groups go in the spec.
        if (session.resourceId != 0L) spec.add(JsonObject().apply {
            addProperty("type", "col")
            add("data", JsonArray().apply { add(session.resourceId) })
            addProperty("flags", RESOURCE_UPDATE_DATA_FLAGS)
            addProperty("mode", 1)
        })
        // The tracked lists are saved only after the request returns. If the request throws, the
        // next call computes the same difference again.
        applyResponse(batchRemote.updateDataFlagsAndPoll(spec))
        session.trackedUnits = units
        session.trackedGroups = groups
    }

    override fun pollEvents(): Set<Event> = applyResponse(eventsRemote.poll())

    /** Caches the changed units and follows the server clock. */
    private fun applyResponse(response: ItemEventsResponse): Set<Event> {
        // The offset is in ms. For example, server time 1,000 s with a device clock of 999,500 ms
        // gives an offset of 500. A time of 0 leaves the old offset in place.
        if (response.time > 0) session.serverTimeOffset = response.time * 1000 - System.currentTimeMillis()
        val items = response.events.mapNotNull { it.item }
        // Only unit items are saved to the cache; other item types only affect which events are
        // returned.
        val units = items.filter { it.type == ItemType.AVL_UNIT.value }
        units.forEach { itemLocal.saveUnit(it) }
        // The set is empty when the batch held neither units nor a resource.
        return buildSet {
            if (units.isNotEmpty()) add(Event.UNIT_UPDATE)
            // The account's resource holds the report templates and the notifications.
            if (items.any { it.type == ItemType.AVL_RESOURCE.value }) addAll(listOf(Event.REPORT_TEMPLATES_UPDATE, Event.NOTIFICATIONS_UPDATE))
        }
    }
}
