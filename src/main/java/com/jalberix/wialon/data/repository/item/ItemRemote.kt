package com.jalberix.wialon.data.repository.item

import com.google.gson.JsonArray
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.UnitState

interface ItemRemote {
    fun searchUnits(): List<Item>
    fun searchGroups(): List<Item>
    /** A unit with every property (fields, profile, counters, hardware, phones, trailers, drivers, last message). */
    fun getUnit(unitId: Long): Item
    /**
     * A unit can be missing from the map; getUnitWithState then falls back to the cached position.
     */
    fun getUnitsState(unitIds: List<Long>): Map<Long, UnitState>
    fun getHardwareName(hardwareId: Long): String
    /** spec from Data_flags_utils (getUpdateDataFlagsSpec / getUpdateInfoDataFlagsSpec). */
    fun updateDataFlags(spec: JsonArray)
}
