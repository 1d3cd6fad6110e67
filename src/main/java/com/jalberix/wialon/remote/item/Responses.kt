/*
 * Turns OkHttp responses from the remote API into RemoteResponse results. Each parse…Response
 * function reads the body into a Gson JSON tree, asks parseError whether the payload is an error,
 * and returns that result early; otherwise it maps the tree into model objects. Helper functions
 * walk nested data: one flattens a recursive type tree into a list, another rebuilds it as linked
 * ProfileType nodes, and the report and geofence helpers expand keyed maps into lists tagged with
 * the owning resource id. No state is kept between calls, and Gson instances are created locally.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.UnitEvent
import com.jalberix.wialon.remote.model.UnitState
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel
import com.jalberix.wialon.remote.parser.check
import com.jalberix.wialon.remote.parser.parseItem
import com.jalberix.wialon.remote.parser.parseUnitState
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

/**
 * Deserializes the whole body into ItemEventsResponse by reflection, so the field mapping lives in
 * that class, not here.
 */
fun parseAvlEventsResponse(response: Response): RemoteResponse<ItemEventsResponse>{
    val gson = Gson()
    var je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    //parse data
    return RemoteResponse(gson.fromJson(je, ItemEventsResponse::class.java))
}

/**
 * Walks the type tree depth-first in pre-order and appends each node before its children. A node
 * with a blank "name" is not added, but its children are still visited. For example, a root with a
 * blank name whose child A has child B yields [A, B].
 */
fun parseTypeLibrary(jo: JsonObject, typesList: MutableList<ProfileType>)
{
    // Missing fields default to empty strings, so only the name check below decides whether a node
    // is kept.
    val typeName = jo["key"]?.asString ?: ""
    val typeValue = jo["name"]?.asString ?: ""
    val typeComment = jo["comment"]?.asString ?: ""

    // The constructor gets "key" first and "name" second. The blank test is on "name", so a node
    // with a key but no name is dropped.
    if (!typeValue.isBlank()) {
        typesList.add(ProfileType(typeName, typeValue, typeComment))
    }

    jo["items"]?.asJsonArray?.forEach {
        parseTypeLibrary(it.asJsonObject, typesList)
    }
}

/**
 * Fills the given node in place and replaces its items with a new list. Unlike the flat walk, this
 * keeps blank-named nodes, so the tree keeps the JSON shape.
 */
fun parseTypeLibraryTree(jo: JsonObject, profileType: ProfileType)
{
    profileType.key = jo["key"]?.asString ?: ""
    profileType.name = jo["name"]?.asString ?: ""
    profileType.comment = jo["comment"]?.asString ?: ""

    val childrenList = mutableListOf<ProfileType>()

    jo["items"]?.asJsonArray?.forEach {

        val pt = ProfileType()
        // The child is added before recursion fills it, so the children keep the JSON array order.
        childrenList.add(pt)

        parseTypeLibraryTree(it.asJsonObject, pt)
    }
    profileType.items = childrenList
}

/**
 * Only the first element of the top-level "items" array is treated as the library root. If "items"
 * is absent, the safe calls yield null and an empty list is returned.
 */
fun parseTypeLibraryResponse(response: Response): RemoteResponse<List<ProfileType>> {

    val jsonElement  = response.body?.toJsonTree()
    parseError(jsonElement)?.let {
        return RemoteResponse(it)
    }

    val arrJsonObject = jsonElement?.asJsonObject?.get("items")?.asJsonArray?.first()?.asJsonObject

    val applicationTypes = mutableListOf<ProfileType>()
    arrJsonObject?.let {
        parseTypeLibrary(it, applicationTypes)
    }

    return RemoteResponse(applicationTypes)
}

/**
 * The body is an object keyed by unit id as a decimal string, and each value is an array handed to
 * parseUnitState.
 */
fun parseUnitStateResponse(response: Response): RemoteResponse<UnitsStateResponse> {
    val gson = Gson()
    var je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    //parse data
    val jo = je!!.asJsonObject

    val units = mutableMapOf<Long, UnitState>()

    for (joEntry in jo.entrySet()) {
        // A key that is not a whole number makes toLong throw NumberFormatException, which is not
        // caught here. For example, "123" maps to 123L.
        val unitId = joEntry.key.toLong()
        val jaPos = joEntry.value.asJsonArray

        val unitState = parseUnitState(gson, jaPos)
        units[unitId] = unitState
    }

    return RemoteResponse(UnitsStateResponse(units))
}

/**
 * The endpoint is passed through unchanged to parseItem for every item, and the result keeps the
 * server's item order.
 */
fun parseLoadItemsResponse(response: Response, endpoint: String): RemoteResponse<List<Item>> {
    val gson = Gson()
    var je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    //parse data
    val jo = je!!.asJsonObject
    // The !! turns a null result from check into an exception instead of an empty list.
    val jaItems = jo.check("items") { it.asJsonArray }!!

    //parse items
    val items = mutableListOf<Item>()
    jaItems.forEach {
        val item = it.asJsonObject
        val i = parseItem(gson, item, endpoint)

        items.add(i)
    }

    return RemoteResponse<List<Item>>(items)
}

/**
 * The body must be a top-level JSON array, and each element is deserialized on its own into a
 * details model.
 */
fun parseReportTemplateDetailsResponse(response: Response): RemoteResponse<List<ReportTemplateDetailsModel>> {
    val gson = Gson()
    val je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    //parse data
    val jaTemplates = je!!.asJsonArray
    val templateDetails = mutableListOf<ReportTemplateDetailsModel>()

    for (t in jaTemplates) {
        val td = gson.fromJson(t, ReportTemplateDetailsModel::class.java)
        templateDetails.add(td)
    }

    return RemoteResponse<List<ReportTemplateDetailsModel>>(templateDetails)
}

/**
 * The whole response object is mapped onto ReportSettingsModel, with no field-level handling here.
 */
fun parseReportsSettingsResponse(response: Response): RemoteResponse<ReportSettingsModel> {
    val gson = Gson()
    val je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    //parse data
    val jo = je?.asJsonObject
    val settings = gson.fromJson(jo, ReportSettingsModel::class.java)

    return RemoteResponse<ReportSettingsModel>(settings)
}

fun parseReportTemplatesResponse(response: Response): RemoteResponse<List<ReportTemplateModel>> {
    val gson = Gson()
    val je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    //parse data
    val jo = je!!.asJsonObject
    val jaItems = jo.check("items") { it.asJsonArray }!!

    //parse templates
    val templates = mutableListOf<ReportTemplateModel>()

    // This loop variable shadows the outer je. Elements that are not objects or that lack "id" are
    // skipped, and null results (no "rep") add nothing.
    for (je in jaItems) {
        if (je is JsonObject && je.has("id")) {
            val rts =
                parseReportTemplate(gson, je)
            if (rts != null) {
                templates.addAll(rts)
            }
        }
    }

    return RemoteResponse<List<ReportTemplateModel>>(templates)
}

/**
 * "rep" is an object keyed by template; each value becomes one model stamped with the enclosing
 * object's "id". For example, {"id":42,"rep":{"1":{…},"2":{…}}} gives two templates with
 * resourceId 42. Without both "rep" and "id", the result is null.
 */
fun parseReportTemplate(gson: Gson, je: JsonElement?): List<ReportTemplateModel>? {
    return if (je is JsonObject && je.has("rep") && je.has("id")) {
        val templates = mutableListOf<ReportTemplateModel>()

        for (jeTemplateEntry in je.asJsonObject.get("rep").asJsonObject.entrySet()) {
            val r =
                gson.fromJson(jeTemplateEntry.value, ReportTemplateModel::class.java)
            r.resourceId = je.asJsonObject.get("id").asLong
            templates.add(r)
        }

        templates
    } else {
        null
    }
}

/**
 * An "id" in the object overrides the resourceId argument. If neither exists, the result is null,
 * so every returned zone carries a resource id. For example, an object without "id" called with
 * resourceId 7 tags each zone with 7. Without "zl", the result is null.
 */
fun parseGeoFence(je: JsonElement?, resourceId: Long? = null): List<GeoFence>? {
    var rId = resourceId
    return if (je is JsonObject && je.has("zl")) {
        if (je.has("id")) {
            rId = je.asJsonObject.get("id").asJsonPrimitive.asLong
        }
        if (rId == null) {
            return null
        }

        val zones = arrayListOf<GeoFence>()

        for (jeZoneEntry in je.asJsonObject.get("zl").asJsonObject.entrySet()) {
            // A new Gson with HTML escaping disabled is built for each zone entry.
            val gf =
                GsonBuilder().disableHtmlEscaping().create().fromJson(jeZoneEntry.value, GeoFence::class.java)
            gf.resourceId = rId
            zones.add(gf)
        }

        return zones
    } else {
        null
    }
}

/**
 * Uses the same id rules as parseGeoFence, applied to the "zg" map of geofence groups instead of
 * "zl".
 */
fun parseGeoFencesGroups(je: JsonElement?, resourceId: Long? = null): List<GeoFencesGroup>? {
    var rId = resourceId
    return if (je is JsonObject && je.has("zg")) {
        if (je.has("id")) {
            rId = je.asJsonObject.get("id").asJsonPrimitive.asLong
        }
        if (rId == null) {
            return null
        }

        val groups = arrayListOf<GeoFencesGroup>()

        for (jeGroupEntry in je.asJsonObject.get("zg").asJsonObject.entrySet()) {
            val gf =
                GsonBuilder().disableHtmlEscaping().create().fromJson(jeGroupEntry.value, GeoFencesGroup::class.java)
            gf.resourceId = rId
            groups.add(gf)
        }

        return groups
    } else {
        null
    }
}

/**
 * The body must be an array of primitives; each element's string form is added in order, and a
 * nested array or object makes asString throw.
 */
fun parseGetAddressResponse(response: Response): RemoteResponse<List<String>> {
    val je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    val ja = je!!.asJsonArray
    val addresses = mutableListOf<String>()

    ja.forEach {
        addresses.add(it.asString)
    }

    return RemoteResponse(addresses)
}

/**
 * Builds name/value pairs from three optional object groups ("ignition", "sensors", "lls"), in
 * that order. Each group is read with the same rules, and a body that is not an object gives an
 * empty list.
 */
fun parseEventsResponse(response: Response): RemoteResponse<List<UnitEvent>> {
    var je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    //parse data
    val events = mutableListOf<UnitEvent>()
    je!!

    if (je.isJsonObject) {
        val jo = je.asJsonObject

        // At least one of the three keys must hold an object; otherwise the list stays empty.
        if ((jo.has("ignition") && jo["ignition"].isJsonObject) ||
            (jo.has("sensors") && jo["sensors"].isJsonObject) ||
            (jo.has("lls") && jo["lls"].isJsonObject)) {
            var joIgnition: JsonObject? = null
            // A missing key gives null from jo["ignition"], so asJsonObject throws and the catch
            // leaves the group null. The same holds for the next two groups.
            try { joIgnition = jo["ignition"].asJsonObject } catch (e: Exception) {}

            var joSensors: JsonObject? = null
            try { joSensors = jo["sensors"].asJsonObject } catch (e: Exception) {}

            var joLls: JsonObject? = null
            try { joLls = jo["lls"].asJsonObject } catch (e: Exception) {}

            if (joIgnition != null) {
                for (e in joIgnition.entrySet()) {
                    // Any exception for one entry is printed and only that entry is dropped. This
                    // includes a format with no "value", where value!! throws, or a value that is
                    // not numeric. The other entries still load.
                    try {
                        val value = if (e.value.isJsonObject &&
                            e.value.asJsonObject.has("value") &&
                            e.value.asJsonObject["value"].isJsonPrimitive)
                            e.value.asJsonObject["value"].asString
                        else null

                        val textValue = if (e.value.isJsonObject &&
                            e.value.asJsonObject.has("text_value") &&
                            e.value.asJsonObject["text_value"].isJsonPrimitive)
                            e.value.asJsonObject["text_value"].asString
                        else null

                        // A non-empty "custom_value" is put before the format value. For example,
                        // value "On" with custom_value "Engine" gives "Engine (On)".
                        var formatValue: String? = null
                        if (e.value.isJsonObject && e.value.asJsonObject.has("format")) {
                            val formatObject = e.value.asJsonObject["format"]
                            if (formatObject.isJsonObject && formatObject.asJsonObject.has("value") &&
                                formatObject.asJsonObject["value"].isJsonPrimitive) {
                                formatValue = formatObject.asJsonObject["value"].asString
                                if (formatObject.asJsonObject.has("custom_value") &&
                                    formatObject.asJsonObject["custom_value"].isJsonPrimitive) {
                                    val customValue = formatObject.asJsonObject["custom_value"].asString
                                    if (customValue.isNotEmpty()) {
                                        formatValue = "${formatObject.asJsonObject["custom_value"].asString} ($formatValue)"
                                    }
                                }
                            }
                        }

                        // "text_value" wins when present. Otherwise the formatted value is used
                        // unless the raw value equals -348201.3876. In every other case the event
                        // reads "Unknown".
                        val event = textValue?.let { UnitEvent(name = e.key, value = it) } ?:
                        if (formatValue != null && value!!.toDouble() != -348201.3876) UnitEvent(name = e.key, value = formatValue) else UnitEvent(name = e.key, value = "Unknown")

                        events.add(event)
                    } catch (ex: Exception) { ex.printStackTrace() }
                }
            }

            // Sensor entries follow exactly the rules of the ignition loop, including the skip on
            // any exception.
            if (joSensors != null) {
                for (e in joSensors.entrySet()) {
                    try {
                        val value = if (e.value.isJsonObject &&
                            e.value.asJsonObject.has("value") &&
                            e.value.asJsonObject["value"].isJsonPrimitive)
                            e.value.asJsonObject["value"].asString
                        else null

                        val textValue = if (e.value.isJsonObject &&
                            e.value.asJsonObject.has("text_value") &&
                            e.value.asJsonObject["text_value"].isJsonPrimitive)
                            e.value.asJsonObject["text_value"].asString
                        else null

                        var formatValue: String? = null
                        if (e.value.isJsonObject && e.value.asJsonObject.has("format")) {
                            val formatObject = e.value.asJsonObject["format"]
                            if (formatObject.isJsonObject && formatObject.asJsonObject.has("value") &&
                                formatObject.asJsonObject["value"].isJsonPrimitive) {
                                formatValue = formatObject.asJsonObject["value"].asString
                                if (formatObject.asJsonObject.has("custom_value") &&
                                    formatObject.asJsonObject["custom_value"].isJsonPrimitive) {
                                    val customValue = formatObject.asJsonObject["custom_value"].asString
                                    if (customValue.isNotEmpty()) {
                                        formatValue = "${formatObject.asJsonObject["custom_value"].asString} ($formatValue)"
                                    }
                                }
                            }
                        }

                        // The order of choices is the same as for ignition: text_value, then the
                        // formatted value unless the raw value matches the constant, then
                        // "Unknown".
                        val event = textValue?.let { UnitEvent(name = e.key, value = it) } ?:
                        if (formatValue != null && value!!.toDouble() != -348201.3876) UnitEvent(name = e.key, value = formatValue)
                        else UnitEvent(name = e.key, value = "Unknown")

                        events.add(event)
                    } catch (ex: Exception) { ex.printStackTrace() }
                }
            }

            // Entries from "lls" are parsed the same way and appended after the sensor events.
            if (joLls != null) {
                for (e in joLls.entrySet()) {
                    try {
                        val value = if (e.value.isJsonObject &&
                            e.value.asJsonObject.has("value") &&
                            e.value.asJsonObject["value"].isJsonPrimitive)
                            e.value.asJsonObject["value"].asString
                        else null

                        val textValue = if (e.value.isJsonObject &&
                            e.value.asJsonObject.has("text_value") &&
                            e.value.asJsonObject["text_value"].isJsonPrimitive)
                            e.value.asJsonObject["text_value"].asString
                        else null

                        var formatValue: String? = null
                        if (e.value.isJsonObject && e.value.asJsonObject.has("format")) {
                            val formatObject = e.value.asJsonObject["format"]
                            if (formatObject.isJsonObject && formatObject.asJsonObject.has("value") &&
                                formatObject.asJsonObject["value"].isJsonPrimitive) {
                                formatValue = formatObject.asJsonObject["value"].asString
                                if (formatObject.asJsonObject.has("custom_value") &&
                                    formatObject.asJsonObject["custom_value"].isJsonPrimitive) {
                                    val customValue = formatObject.asJsonObject["custom_value"].asString
                                    if (customValue.isNotEmpty()) {
                                        formatValue = "${formatObject.asJsonObject["custom_value"].asString} ($formatValue)"
                                    }
                                }
                            }
                        }

                        val event = textValue?.let { UnitEvent(name = e.key, value = it) } ?:
                        if (formatValue != null && value!!.toDouble() != -348201.3876) UnitEvent(name = e.key, value = formatValue) else UnitEvent(name = e.key, value = "Unknown")

                        events.add(event)
                    } catch (ex: Exception) { ex.printStackTrace() }
                }
            }

        }

    }

    return RemoteResponse<List<UnitEvent>>(events)
}

/**
 * Returns the "name" of the first element when the body is a non-empty array whose first element
 * is an object. Every other shape yields an empty string. For example, [{"name":"X"},{"name":"Y"}]
 * gives "X", and [] gives "".
 */
fun parseHwResponse(response: Response): RemoteResponse<String> {
    val je = response.body?.toJsonTree()

    parseError(je)?.let {
        return RemoteResponse(it)
    }

    val deviceType = je?.takeIf { it.isJsonArray }?.let {
        val ja = it.asJsonArray
        if (ja.size() > 0) {
            val jo = ja[0]
            jo?.takeIf { it.isJsonObject }?.let {
                // A "name" that is not a primitive makes asString throw, since no exception is
                // caught here.
                if (it.asJsonObject.has("name") && it.asJsonObject["name"].asString != null) it.asJsonObject["name"]?.asString ?: "" else ""
            } ?: ""
        }
        else ""
    } ?: ""

    return RemoteResponse(deviceType)
}
