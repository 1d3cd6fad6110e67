package com.jalberix.wialon.local.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A cached unit; list fields are JSON. gprsCounter in KB, unitConnectionStatus 1 online, 0 offline. */
@Entity(tableName = "units")
data class UnitEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val iconUrl: String?,
    val hardware: Long?,
    val uid: String?,
    val phone: String?,
    val phone2: String?,
    val customFields: String?,
    val adminFields: String?,
    val trailers: String?,
    val drivers: String?,
    val mileage: Double?,
    val engineHours: Double?,
    val gprsCounter: Long?,
    val unitConnectionStatus: Int?
)

/** The last message position of a unit; time in seconds. */
@Entity(tableName = "positions")
data class PositionEntity(
    @PrimaryKey val unitId: Long,
    val time: Long,
    val lat: Double,
    val lon: Double,
    val altitude: Double?,
    val speed: Double?,
    val course: Int?,
    val satellites: Int?,
    val flag: Int?
)

/**
 * Columns take the property names except connection_type, which queries must use by that name.
 */
@Entity(tableName = "commands")
data class CommandEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val unitId: Long,
    val name: String,
    val commandType: String?,
    val param: String?,
    @ColumnInfo(name = "connection_type") val connectionType: String?
)

/**
 * The two flags are stored under their snake_case column names, as integers, which is how Room
 * stores Boolean.
 */
@Entity(tableName = "monitoring")
data class MonitoringEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val itemId: Long,
    @ColumnInfo(name = "is_hosting") val isHosting: Boolean,
    @ColumnInfo(name = "is_unit_update") val isUnitUpdate: Boolean
)

/** A received push message; time in ms. */
@Entity(tableName = "notificationMessages")
data class NotificationMessageEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val userId: Long,
    val title: String?,
    val text: String,
    val time: Long,
    val isRead: Boolean,
    val isRemoved: Boolean?
)

/**
 * The pair unitId and sensorId is the key, so a REPLACE insert overwrites one sensor's name and
 * value instead of adding a row.
 */
@Entity(tableName = "sensors", primaryKeys = ["unitId", "sensorId"])
data class SensorEntity(val unitId: Long, val sensorId: Long, val name: String, val value: String?)

/** A server message to the user; time in ms. */
@Entity(tableName = "userMessages")
data class UserMessageEntity(
    @PrimaryKey val id: Long,
    val time: Long,
    val title: String?,
    val text: String,
    val isRead: Boolean
)

/**
 * A geofence is identified by resourceId and geofenceId together. The unique index lets a REPLACE
 * insert swap in a new row for the same pair, and that row gets a new generated id.
 */
@Entity(tableName = "geofences", indices = [Index(value = ["resourceId", "geofenceId"], unique = true)])
data class GeoFenceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val resourceId: Long,
    val geofenceId: Long,
    val name: String,
    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?,
    val hasDetails: Boolean
)

/**
 * Keyed like geofences by resourceId and geofenceId. No foreign key ties this table to the
 * geofences rows or their hasDetails flag.
 */
@Entity(tableName = "geofences_details", indices = [Index(value = ["resourceId", "geofenceId"], unique = true)])
data class GeoFenceDetailsEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val resourceId: Long,
    val geofenceId: Long,
    val name: String,
    val color: Int?,
    val area: Double?,
    val minVisibleZoom: Int?,
    val maxVisibleZoom: Int?,
    val perimeter: Double?
)

/**
 * One row per field of a unit. The unique index on unitId and fieldId makes a REPLACE insert
 * update an existing field rather than duplicate it.
 */
@Entity(tableName = "profileFields", indices = [Index(value = ["unitId", "fieldId"], unique = true)])
data class ProfileFieldEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val unitId: Long,
    val fieldId: Long,
    val name: String?,
    val value: String?
)
