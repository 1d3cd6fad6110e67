package com.jalberix.wialon.domain.entities

import com.jalberix.wialon.domain.core.NamedItem

/**
 * As NamedItems, units and groups can be sorted with sortedWithNaturalOrder.
 */
data class SimpleUnit(val id: Long, override val name: String, val iconUrl: String?) : NamedItem()

/**
 * unitIds is nullable, so null and an empty list may reach callers as distinct values.
 */
data class Group(
    val id: Long,
    override val name: String,
    val iconUrl: String?,
    val unitIds: List<Long>?
) : NamedItem()

/** A unit: [mileage] in km, [engineHours] in hours, [gprsTraffic] in KB; fields and drivers are name-value pairs. */
data class AppUnit(
    val id: Long,
    val name: String,
    val iconUrl: String? = null,
    /** Hardware (device type) id, resolved to a name by GetHardwareType. */
    val hardware: Long? = null,
    /** Unique id of the device. */
    val uid: String? = null,
    val phone: String? = null,
    val phone2: String? = null,
    val customFields: List<Pair<String, String>> = emptyList(),
    val adminFields: List<Pair<String, String>> = emptyList(),
    val profileFields: List<ProfileField> = emptyList(),
    val mileage: Double? = null,
    val engineHours: Double? = null,
    val gprsTraffic: Long? = null,
    val trailers: List<String> = emptyList(),
    val drivers: List<Pair<String, String>> = emptyList()
)

/**
 * A name-value pair, like the Pair fields of AppUnit but kept as its own type.
 */
data class ProfileField(val name: String, val value: String)

/** A parameter of the last message; [time] in seconds. */
data class MessageParam(val name: String, val value: String, val time: Long)

/** Last known state of a unit; [serverTimeInMs] is the server time when the state was read. */
data class UnitState(
    val unitId: Long,
    val position: Position? = null,
    val params: List<MessageParam> = emptyList(),
    val sensors: List<UnitEvent> = emptyList(),
    val serverTimeInMs: Long? = null
)

/** [altitude] in metres. */
data class Position(
    val lat: Double,
    val lon: Double,
    val altitude: Double? = null,
    val satellites: Int? = null
)

/**
 * Only the resolved address text is kept, not its coordinates.
 */
data class Address(val name: String)

/** A history event ([type] an EventType value, [time] in ms) or a sensor value (id: sensor id). */
data class UnitEvent(
    val id: Long = 0,
    val type: Int = 0,
    val triggerType: String? = null,
    val name: String? = null,
    val value: String? = null,
    val time: Long = 0,
    val lat: Double? = null,
    val lon: Double? = null
) {
    // Declared in the body, so it is left out of equals, hashCode and copy; a copied event starts
    // collapsed.
    var isExpanded: Boolean = false
}
