package com.jalberix.wialon.remote.model

/** A server item (unit, unit group or resource); a property is null when its data flag was not asked. */
class Item(
    var id: Long = 0,
    var name: String = "",
    var type: String = "",
    var icon: String? = null,
    var iconUrl: String? = null,
    var unitIds: List<Long>? = null,
    var hardware: Long? = null,
    var uid: String? = null,
    var phone: String? = null,
    var phone2: String? = null,
    var customFields: List<Field>? = null,
    var adminFields: List<Field>? = null,
    var profile: List<Field>? = null,
    var counters: Counters? = null,
    var trailers: List<String>? = null,
    var drivers: List<Driver>? = null,
    var online: Boolean? = null,
    var lastMessage: UnitMessage? = null
)

/**
 * Custom, admin and profile fields all use this name/value pair.
 */
data class Field(val name: String = "", val value: String = "")

data class Driver(val name: String = "", val phone: String = "")

/** mileage in km, engineHours in hours, gprs in KB. */
data class Counters(val mileage: Double = 0.0, val engineHours: Double = 0.0, val gprs: Long = 0)

/**
 * t is the message time. With all defaults an empty message has time 0, which is how getUnitsState
 * tells a unit with no messages. Parameter values stay strings whatever their type.
 */
data class UnitMessage(
    val t: Long = 0,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val speed: Int = 0,
    val course: Int = 0,
    val alt: Int = 0,
    val sats: Int = 0,
    val params: Map<String, String>? = null
)

/** The newest value of a message parameter and the time of the message that carried it. */
data class ParamValue(val name: String, val value: String, val time: Long)

/** Last known state of a unit, built from its newest messages. */
class UnitState(
    val time: Long,
    val lat: Double,
    val lon: Double,
    val altitude: Int,
    val satellites: Int,
    val params: List<ParamValue>
)

/** A computed sensor value. */
data class UnitEvent(val name: String = "", val value: String = "")

/**
 * Bounds and centre are null when the server leaves them out. resourceId is the resource that owns
 * the zone.
 */
class GeoFence(
    var id: Long = 0,
    var name: String = "",
    var description: String? = null,
    var type: Int? = null,
    var icon: String? = null,
    var minX: Double? = null,
    var minY: Double? = null,
    var maxX: Double? = null,
    var maxY: Double? = null,
    var centerX: Double? = null,
    var centerY: Double? = null,
    var resourceId: Long = 0
)

/**
 * zones holds the ids of the geofences in the group, or null when not sent.
 */
class GeoFencesGroup(
    var id: Long = 0,
    var name: String = "",
    var description: String? = null,
    var zones: List<Long>? = null,
    var resourceId: Long = 0
)
