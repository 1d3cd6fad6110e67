package com.jalberix.wialon.remote.api.item.dataflags

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.wialon.ItemType

/**
 * Flags requested for every tracked unit. The per-unit info flags below are built on top of this
 * set.
 */
val UNITS_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or DataFlag.CUSTOM_PROPERTIES.value or
        DataFlag.IMAGE.value or
        UnitDataFlag.CONNECTION_STATUS.value or
        UnitDataFlag.LAST_MESSAGE.value or
        UnitDataFlag.COMMANDS.value

val USER_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or UserDataFlag.NOTIFICATIONS.value

val RESOURCE_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or
        ResourcesFlag.NOTIFICATIONS.value or
        ResourcesFlag.REPORT_TEMPLATES.value

val GROUPS_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or DataFlag.IMAGE.value

/**
 * If ids is null, units are added by item type and capped at 100 items. A non-empty list adds
 * exactly those IDs with no cap (-1). An empty list leaves out "type", and callers treat that as
 * "nothing to add".
 */
fun getAddUnitsSpec(ids: List<Long>?): JsonObject {
    val addArr = JsonObject()
    if (ids == null) {
        addArr.addProperty("type", "type")
        addArr.addProperty("data", ItemType.AVL_UNIT.value)
        addArr.addProperty("max_items", 100)
    } else if (!ids.isEmpty()) {
        addArr.addProperty("type", "col")
        addArr.addProperty("max_items", -1)
        val jsonArray = JsonArray()
        ids.forEach { jsonArray.add(it) }
        addArr.add("data", jsonArray)
    }
    addArr.addProperty("mode", 1)//add
    addArr.addProperty("flags", UNITS_UPDATE_DATA_FLAGS)
    return addArr
}

/**
 * The flags here are the unit update flags plus extra detail flags. getRemoveInfoItemsSpec drops
 * only those extras, so the unit keeps its update flags.
 */
fun getAddInfoUnitsSpec(id: Long): JsonObject {
    val addArr = JsonObject()
    addArr.addProperty("type", "col")
    addArr.addProperty("max_items", -1)
    val jsonArray = JsonArray()
    jsonArray.add(id)
    addArr.add("data", jsonArray)
    addArr.addProperty("mode", 0)
    addArr.addProperty("flags", UNITS_UPDATE_DATA_FLAGS or UnitDataFlag.SENSORS.value or
            UnitDataFlag.RESTRICTED.value or DataFlag.CUSTOM_FIELDS.value or
            DataFlag.ADMIN_FIELDS.value or UnitDataFlag.COUNTERS.value or
            UnitDataFlag.MESSAGE_PARAMS.value or UnitDataFlag.PROFILE.value)
    return addArr
}

fun getRemoveInfoItemsSpec(id: Long): JsonObject {
    val addArr = JsonObject()
    addArr.addProperty("type", "col")
    addArr.addProperty("max_items", -1)
    val jsonArray = JsonArray()
    jsonArray.add(id)
    addArr.add("data", jsonArray)
    addArr.addProperty("mode", 2)
    // This holds only the extra flags added in getAddInfoUnitsSpec, so removing them leaves the
    // unit update flags in place.
    addArr.addProperty("flags", UnitDataFlag.SENSORS.value or UnitDataFlag.RESTRICTED.value
            or DataFlag.CUSTOM_FIELDS.value or DataFlag.ADMIN_FIELDS.value
            or UnitDataFlag.COUNTERS.value or UnitDataFlag.MESSAGE_PARAMS.value
            or UnitDataFlag.PROFILE.value)
    return addArr
}

/**
 * A null or empty list returns an empty object with no "type". Callers check for that before
 * sending.
 */
fun getRemoveItemsSpec(ids: List<Long>?): JsonObject {
    val removeArr = JsonObject()
    if (ids != null && !ids.isEmpty()) {
        removeArr.addProperty("mode", 2)//remove
        removeArr.addProperty("type", "col")
        // -1 has every bit set, so all data flags are cleared for these items.
        removeArr.addProperty("flags", -1)
        val jsonArray = JsonArray()
        ids.forEach { jsonArray.add(it) }
        removeArr.add("data", jsonArray)
    }
    return removeArr
}

/**
 * A null or empty list returns an empty object, so the caller must check addGroups itself before
 * adding this object.
 */
fun getAddGroupsSpec(ids: List<Long>?): JsonObject {
    val addArr = JsonObject()
    if (ids != null && !ids.isEmpty()) {
        addArr.addProperty("type", "col")
        addArr.addProperty("max_items", -1)
        val jsonArray = JsonArray()
        ids.forEach { jsonArray.add(it) }
        addArr.add("data", jsonArray)//id
        addArr.addProperty("mode", 1)//add
        addArr.addProperty("flags", GROUPS_UPDATE_DATA_FLAGS)
    }
    return addArr
}

/**
 * Form JSON object of `data_flags_spec` parameter that is needed to send to the backend before requesting
 * server updates.
 *
 * Remove units and groups first, then add units and lastly add groups.
 *
 * @param addUnits      list with IDs of units to be added to tracking. `null` if no units should be added
 * @param removeUnits   list with IDs of units to be removed from tracking. `null` if no units should be removed
 * @param addGroups     list with IDs of groups to be added to tracking. `null` if no groups should be added
 * @param removeGroups  list with IDs of groups to be removed from tracking. `null` if no groups should be removed
 * @return JSONArray with `data_flags_spec` to send to backend
 */
fun getUpdateDataFlagsSpec(addUnits: List<Long>?, removeUnits: List<Long>?, addGroups: List<Long>? = null, removeGroups: List<Long>? = null): JsonArray {
    val addArrUnits = getAddUnitsSpec(addUnits)
    val addArrGroups = getAddGroupsSpec(addGroups)
    // Unit and group IDs go into one removal entry, because removal by ID does not depend on item
    // type.
    val removeItemsIds = ArrayList<Long>()
    removeItemsIds.addAll(removeUnits ?: ArrayList<Long>())
    removeItemsIds.addAll(removeGroups ?: ArrayList<Long>())
    val removeArr = getRemoveItemsSpec(removeItemsIds)//remove
    //form JSONArray from base objects
    val jsonArray = JsonArray()
    // The removal entry comes first so removals are applied before the additions that follow.
    if (!removeItemsIds.isEmpty()) {
        jsonArray.add(removeArr)
    }
    // A missing "type" means getAddUnitsSpec was given an empty list, so there are no units to
    // add.
    if (addArrUnits.has("type")) {
        jsonArray.add(addArrUnits)
    }
    if (addGroups != null && addGroups.isNotEmpty()) {
        jsonArray.add(addArrGroups)
    }
    return jsonArray
}

/**
 * Form JSON object of `data_flags_spec` parameter that is needed to send to the backend when
 * tracking a single unit.
 *
 * @param addUnit   ID of unit to be added to tracking. `null` if no units should be added
 * @param removeUnit   ID of unit to be removed from tracking. `null` if no units should be removed
 * @return JSONArray with `data_flags_spec` to send to backend
 */
fun getUpdateDataFlagsSpec(addUnit: Long?, removeUnit: Long?): JsonArray {
    // As in the multi-item version, the removal entry comes before the addition entry.
    val addArrUnit: JsonObject? = if (addUnit != null) getAddUnitsSpec(listOf(addUnit)) else null
    val removeArr: JsonObject? = if (removeUnit != null) getRemoveItemsSpec(listOf(removeUnit)) else null
    //form JSONArray from base objects
    val jsonArray = JsonArray()
    if (removeArr != null && removeArr.has("type")) {
        jsonArray.add(removeArr)
    }
    if (addArrUnit != null && addArrUnit.has("type")) {
        jsonArray.add(addArrUnit)
    }
    return jsonArray
}

fun getUpdateInfoDataFlagsSpec(addUnit: Long?, removeUnit: Long?): JsonArray {
    // The info flags of one unit can be added while another unit's info flags are removed, in one
    // request.
    val addArrUnit: JsonObject? = if (addUnit != null) getAddInfoUnitsSpec(addUnit) else null
    val removeArr: JsonObject? = if (removeUnit != null) getRemoveInfoItemsSpec(removeUnit) else null
    //form JSONArray from base objects
    val jsonArray = JsonArray()
    if (addArrUnit != null && addArrUnit.has("type")) {
        jsonArray.add(addArrUnit)
    }
    if (removeArr != null && removeArr.has("type")) {
        jsonArray.add(removeArr)
    }
    return jsonArray
}
