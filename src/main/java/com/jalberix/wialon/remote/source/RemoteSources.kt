/*
 * Implements each remote repository interface over one ApiClient: every method names a service
 * path, builds its params as a JSON object and picks a parser for the answer. Most calls go
 * through send, which yields the body as a plain JsonObject once parseAs has found no server
 * error, and then read a single key from it. Others hand parseAs a target class or pass one of the
 * item parsers. Item icons are made absolute by prefixing api.endpoint, both in searched items and
 * in polled events. The batch call reads its answers by position.
 */
package com.jalberix.wialon.remote.source

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.geofence.GeoFencesData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.history.HistoryEventData
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.notifications.NotificationRemote
import com.jalberix.wialon.data.repository.notifications.PushRegistrationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.data.repository.session.LoginData
import com.jalberix.wialon.data.repository.session.ServerTimeData
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.usermessages.UserMessageData
import com.jalberix.wialon.data.repository.usermessages.UserMessagesRemote
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.ServerException
import com.jalberix.wialon.remote.api.item.dataflags.DataFlag
import com.jalberix.wialon.remote.api.item.dataflags.GROUPS_UPDATE_DATA_FLAGS
import com.jalberix.wialon.remote.api.item.dataflags.UnitDataFlag
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.api.reports.ReportDetailsParser
import com.jalberix.wialon.remote.item.ItemEventsResponse
import com.jalberix.wialon.remote.item.ProfileType
import com.jalberix.wialon.remote.item.parseAvlEventsResponse
import com.jalberix.wialon.remote.item.parseEventsResponse
import com.jalberix.wialon.remote.item.parseGeoFence
import com.jalberix.wialon.remote.item.parseGeoFencesGroups
import com.jalberix.wialon.remote.item.parseHwResponse
import com.jalberix.wialon.remote.item.parseLoadItemsResponse
import com.jalberix.wialon.remote.item.parseTypeLibraryResponse
import com.jalberix.wialon.remote.item.parseUnitStateResponse
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.UnitEvent
import com.jalberix.wialon.remote.model.UnitState
import com.jalberix.wialon.remote.parser.asResponse
import com.jalberix.wialon.remote.parser.parseAs
import com.jalberix.wialon.remote.parser.toJsonTree
import java.io.File

/**
 * Turns name and value pairs into a params object through Gson, so lists become JSON arrays and
 * numbers stay numbers; params("id" to 7) gives {"id":7}.
 */
private fun params(vararg pairs: Pair<String, Any?>): JsonObject = Gson().toJsonTree(mapOf(*pairs)).asJsonObject

/**
 * Used by services whose answer is read by key. With no params given, an empty object is sent.
 */
private fun ApiClient.send(svc: String, params: JsonElement = JsonObject()): JsonObject =
    request(svc, params) { parseAs(it, JsonObject::class.java) }

class SessionRemoteImpl(private val api: ApiClient) : SessionRemote {
    /**
     * A missing token key makes get return null, so asString throws rather than yielding an empty
     * token.
     */
    override fun getToken(user: String, password: String): String =
        api.send("session/token", params("user" to user, "password" to password))["token"].asString

    override fun login(token: String): LoginData =
        api.request("session/open", params("token" to token)) { parseAs(it, LoginData::class.java) }

    override fun getServerTime(): ServerTimeData =
        api.request("session/time", JsonObject()) { parseAs(it, ServerTimeData::class.java) }

    override fun getTypeLibrary(): List<ProfileType> =
        api.request("session/types", JsonObject(), ::parseTypeLibraryResponse)
}

class ExpirationRemoteImpl(private val api: ApiClient) : ExpirationRemote {
    override fun getExpiration(): ExpirationData =
        api.request("account/expiration", JsonObject()) { parseAs(it, ExpirationData::class.java) }
}

/** Every data flag the unit info screen shows. */
private val ALL_UNIT_FLAGS = (DataFlag.values().map { it.value } + UnitDataFlag.values().map { it.value }).reduce { a, b -> a or b }

class ItemRemoteImpl(private val api: ApiClient) : ItemRemote {
    /**
     * ids is null for the list searches and a one-element list for getUnit. The parser gets
     * api.endpoint to make icon paths absolute.
     */
    private fun search(type: ItemType, flags: Long, ids: List<Long>? = null): List<Item> =
        api.request("items/search", params("type" to type.value, "flags" to flags, "ids" to ids)) {
            parseLoadItemsResponse(it, api.endpoint)
        }

    /**
     * BASE | IMAGE = 1 | 4 = 5, so only base data and the icon are filled; every other nullable
     * Item property stays null.
     */
    override fun searchUnits() = search(ItemType.AVL_UNIT, DataFlag.BASE.value or DataFlag.IMAGE.value)

    override fun searchGroups() = search(ItemType.AVL_UNIT_GROUP, GROUPS_UPDATE_DATA_FLAGS)

    /**
     * ALL_UNIT_FLAGS ORs five DataFlag and eight UnitDataFlag bits: 31 | 8160 = 8191. An empty
     * search result becomes ServerException NOT_FOUND instead of null.
     */
    override fun getUnit(unitId: Long): Item = search(ItemType.AVL_UNIT, ALL_UNIT_FLAGS, listOf(unitId)).firstOrNull()
        ?: throw ServerException(ServerException.NOT_FOUND)

    /**
     * Drops every state whose time is 0. parseUnitState gives exactly that time when a unit's
     * message array is empty.
     */
    override fun getUnitsState(unitIds: List<Long>): Map<Long, UnitState> =
        api.request("units/state", params("ids" to unitIds), ::parseUnitStateResponse).units.filterValues { it.time > 0 }

    override fun getHardwareName(hardwareId: Long): String =
        api.request("hw/types", params("ids" to listOf(hardwareId)), ::parseHwResponse)

    /**
     * Only the error check matters here; the parsed answer is discarded.
     */
    override fun updateDataFlags(spec: JsonArray) {
        api.send("items/flags", JsonObject().apply { add("spec", spec) })
    }
}

/**
 * Follows the same rule as parseItem: endpoint followed directly by icon, with no separator added.
 * iconUrl becomes null when the item has no icon, and events without an item are skipped.
 */
private fun ItemEventsResponse.withIcons(endpoint: String) = apply {
    events.forEach { e -> e.item?.let { i -> i.iconUrl = i.icon?.let { endpoint + it } } }
}

class BatchRemoteImpl(private val api: ApiClient) : BatchRemote {
    /**
     * Sends items/flags and events/poll together as one batch request, flags first.
     */
    override fun updateDataFlagsAndPoll(spec: JsonArray): ItemEventsResponse {
        val calls = JsonArray()
        calls.add(JsonObject().apply { addProperty("svc", "items/flags"); add("params", JsonObject().apply { add("spec", spec) }) })
        calls.add(JsonObject().apply { addProperty("svc", "events/poll"); add("params", JsonObject()) })
        // The answer is a JSON array with one entry per call, in call order: index 0 holds
        // items/flags and index 1 holds events/poll.
        val results = api.request("batch", calls) { parseAs(it, JsonArray::class.java) }
        // A flags error is thrown before the poll part is read, so no events are returned after a
        // failed flag update.
        parseError(results[0])?.let { throw ServerException(it.code) }
        // The poll part is wrapped as a 200 response so that the parser poll() uses can read it.
        // get() unwraps the parsed result, and the icons are then made absolute.
        return parseAvlEventsResponse(results[1].asResponse()).get().withIcons(api.endpoint)
    }
}

class EventsRemoteImpl(private val api: ApiClient) : EventsRemote {
    override fun poll(): ItemEventsResponse =
        api.request("events/poll", JsonObject(), ::parseAvlEventsResponse).withIcons(api.endpoint)

    override fun getSensors(unitId: Long): List<UnitEvent> =
        api.request("units/sensors", params("id" to unitId), ::parseEventsResponse)
}

class HistoryRemoteImpl(private val api: ApiClient) : HistoryRemote {
    override fun getDayEvents(unitId: Long, from: Long, to: Long): List<HistoryEventData> =
        api.request("history/day", params("unitId" to unitId, "from" to from, "to" to to)) {
            parseAs(it, Array<HistoryEventData>::class.java)
        }.toList()
}

class ReportsRemoteImpl(private val api: ApiClient) : ReportsRemote {
    /**
     * A null body passes a null tree to ReportDetailsParser.
     */
    override fun getTemplates(): List<ReportTemplateDetailsData> =
        api.request("reports/templates", JsonObject()) { ReportDetailsParser(Gson()).parse(it.body?.toJsonTree()) }

    /**
     * Returns the row count from the rows key of the run's answer.
     */
    override fun executeReport(resourceId: Long, templateId: Long, itemId: Long, from: Long, to: Long, orientation: String): Int =
        api.send("reports/exec", params("resourceId" to resourceId, "templateId" to templateId, "itemId" to itemId,
            "from" to from, "to" to to, "orientation" to orientation))["rows"].asInt

    override fun isReportReady(): Boolean = api.send("reports/status")["ready"].asBoolean

    /**
     * Saves the result into dir and returns the file's absolute path. use closes the response
     * after its bytes are read.
     */
    override fun getReportResult(dir: File): String = api.call("reports/result").use { response ->
        val bytes = response.body!!.bytes()
        // A JSON body may be a server error instead of a report, so it is parsed and any error
        // code is thrown. A JSON body without an error is still saved.
        if (response.body!!.contentType()?.subtype == "json")
            parseError(JsonParser.parseString(String(bytes)))?.let { throw ServerException(it.code) }
        // Creates dir and any missing parents before the file is written.
        dir.mkdirs()
        // File(...).name keeps only the last path part of the X-File-Name header, so the file
        // always lands directly in dir. Without the header the name is report.html.
        val file = File(dir, File(response.header("X-File-Name") ?: "report.html").name)
        // An existing file with the same name is overwritten.
        file.writeBytes(bytes)
        file.absolutePath
    }
}

/**
 * Maps fields by position; resourceId moves to second place and icon comes before description.
 */
private fun GeoFence.toDomain() =
    GeoFenceDomainEntity(id, resourceId, name, icon, description, type, minX, minY, maxX, maxY, centerX, centerY)

class GeoFenceRemoteImpl(private val api: ApiClient) : GeoFenceRemote {
    // Parses zones and groups from the same list of resources and flattens across them. A resource
    // for which a parser returns null adds nothing.
    override fun getGeoFences(): GeoFencesData {
        val resources = api.send("geofences/list")["items"].asJsonArray
        val zones = resources.flatMap { parseGeoFence(it) ?: emptyList() }.map { it.toDomain() }
        val groups = resources.flatMap { parseGeoFencesGroups(it) ?: emptyList() }.map {
            GeoFencesGroupData(it.id, it.resourceId, it.name, it.description, it.zones)
        }
        return GeoFencesData(zones, groups)
    }

    override fun getDetails(resourceId: Long, zoneId: Long, loadPoints: Boolean): GeoFenceDetails =
        api.request("geofences/get", params("resourceId" to resourceId, "id" to zoneId, "points" to loadPoints)) {
            parseAs(it, GeoFenceDetails::class.java)
        }

    // Create and update send identical params; points become an array of lat and lon objects in
    // list order.
    private fun save(svc: String, d: GeoFenceDetails): GeoFenceDomainEntity {
        val p = params("resourceId" to d.resourceId, "id" to d.id, "name" to d.name, "description" to d.description,
            "type" to d.type, "width" to d.width, "color" to d.color, "points" to d.points.map { mapOf("lat" to it.lat, "lon" to it.lon) })
        // Returns the first zone parseGeoFence reads from the answer; a null or empty parse throws
        // here.
        return parseGeoFence(api.send(svc, p))!!.first().toDomain()
    }

    override fun createGeoFence(details: GeoFenceDetails) = save("geofences/create", details)

    override fun updateGeoFence(details: GeoFenceDetails) = save("geofences/update", details)

    override fun deleteGeoFence(resourceId: Long, zoneId: Long) {
        api.send("geofences/delete", params("resourceId" to resourceId, "id" to zoneId))
    }
}

class NotificationRemoteImpl(private val api: ApiClient) : NotificationRemote {
    override fun getUnreadCount(): Int = api.send("notifications/unread")["count"].asInt

    /**
     * Returns the new notification's id; a null type goes into params like any other value.
     */
    override fun createNotification(resourceId: Long, name: String, type: String?, unitIds: List<Long>, text: String): Long =
        api.send("notifications/create", params("resourceId" to resourceId, "name" to name, "type" to type,
            "unitIds" to unitIds, "text" to text))["id"].asLong

    /**
     * Returns null when registration is absent, JSON null or not an object; otherwise Gson reads
     * it.
     */
    override fun getPushRegistration(): PushRegistrationData? =
        api.send("push/get")["registration"]?.takeIf { it.isJsonObject }?.let { Gson().fromJson(it, PushRegistrationData::class.java) }

    override fun registerPush(registration: PushRegistrationData) {
        // The serialized registration object itself is the params.
        api.send("push/register", Gson().toJsonTree(registration))
    }

    override fun updatePush(registration: PushRegistrationData) {
        api.send("push/update", Gson().toJsonTree(registration))
    }
}

class UserMessagesRemoteImpl(private val api: ApiClient) : UserMessagesRemote {
    override fun getMessages(): List<UserMessageData> =
        api.send("messages/list")["items"].asJsonArray.map { Gson().fromJson(it, UserMessageData::class.java) }

    override fun markRead(id: Long) {
        api.send("messages/read", params("id" to id))
    }
}
