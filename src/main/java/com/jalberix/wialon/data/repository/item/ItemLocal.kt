/*
 * Stores units from the server in the app database and builds domain units from it. saveUnit
 * merges each item into the cached row field by field. It also replaces the profile fields when
 * the item carries a profile and writes the last message as the unit's position. getUnit reverses
 * this and decodes the lists kept as JSON. Sensor values are replaced per unit as a whole.
 */
package com.jalberix.wialon.data.repository.item

import com.google.gson.Gson
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ProfileField
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.local.database.AppDatabase
import com.jalberix.wialon.local.database.PositionEntity
import com.jalberix.wialon.local.database.ProfileFieldEntity
import com.jalberix.wialon.local.database.SensorEntity
import com.jalberix.wialon.local.database.UnitEntity
import com.jalberix.wialon.remote.model.Driver
import com.jalberix.wialon.remote.model.Field
import com.jalberix.wialon.remote.model.Item

/** The units cache in the app database: units, their profile fields, last positions and sensor values. */
class ItemLocal(private val db: AppDatabase) {
    /**
     * Custom fields, admin fields, trailers and drivers are each kept as JSON text in a single
     * column.
     */
    private val gson = Gson()

    /** Merges a unit from the server into the cache; properties the item does not carry keep their cached values. */
    fun saveUnit(item: Item) = db.runInTransaction {
        // The read and the insert share one transaction, so the merge is based on the row as it
        // stands at that moment.
        val old = db.itemDao().getUnit(item.id)
        db.itemDao().insertUnit(UnitEntity(
            id = item.id,
            name = item.name.ifEmpty { old?.name.orEmpty() },
            iconUrl = item.iconUrl ?: old?.iconUrl,
            hardware = item.hardware ?: old?.hardware,
            uid = item.uid ?: old?.uid,
            phone = item.phone ?: old?.phone,
            phone2 = item.phone2 ?: old?.phone2,
            customFields = item.customFields?.let(gson::toJson) ?: old?.customFields,
            adminFields = item.adminFields?.let(gson::toJson) ?: old?.adminFields,
            trailers = item.trailers?.let(gson::toJson) ?: old?.trailers,
            drivers = item.drivers?.let(gson::toJson) ?: old?.drivers,
            mileage = item.counters?.mileage ?: old?.mileage,
            engineHours = item.counters?.engineHours ?: old?.engineHours,
            gprsCounter = item.counters?.gprs ?: old?.gprsCounter,
            unitConnectionStatus = item.online?.let { if (it) 1 else 0 } ?: old?.unitConnectionStatus
        ))
        // A null profile keeps the stored fields; an empty one clears them. Each field is stored
        // with its list index, starting at 0.
        item.profile?.let { profile ->
            db.itemDao().deleteProfileFields(item.id)
            db.itemDao().insertProfileFields(profile.mapIndexed { i, f -> ProfileFieldEntity(0, item.id, i.toLong(), f.name, f.value) })
        }
        // The last message becomes the unit's position row, with altitude and speed widened to
        // doubles. A null message keeps the old position.
        item.lastMessage?.let { m ->
            db.unitStateDao().insertPosition(PositionEntity(item.id, m.t, m.lat, m.lon, m.alt.toDouble(), m.speed.toDouble(),
                m.course, m.sats, null))
        }
    }

    /**
     * Profile fields come from their own table, and JSON columns that are null come back as empty
     * lists.
     */
    fun getUnit(id: Long): AppUnit? = db.itemDao().getUnit(id)?.let { e ->
        AppUnit(
            id = e.id, name = e.name, iconUrl = e.iconUrl, hardware = e.hardware, uid = e.uid, phone = e.phone, phone2 = e.phone2,
            customFields = fields(e.customFields), adminFields = fields(e.adminFields),
            profileFields = db.itemDao().getProfileFields(id).map { ProfileField(it.name.orEmpty(), it.value.orEmpty()) },
            mileage = e.mileage, engineHours = e.engineHours, gprsTraffic = e.gprsCounter,
            trailers = e.trailers?.let { gson.fromJson(it, Array<String>::class.java).toList() }.orEmpty(),
            drivers = e.drivers?.let { gson.fromJson(it, Array<Driver>::class.java).map { d -> d.name to d.phone } }.orEmpty()
        )
    }

    /**
     * Decodes custom or admin fields into name-value pairs; null gives an empty list.
     */
    private fun fields(json: String?) =
        json?.let { gson.fromJson(it, Array<Field>::class.java).map { f -> f.name to f.value } }.orEmpty()

    fun getPosition(unitId: Long): Position? = db.unitStateDao().getPosition(unitId)?.let {
        Position(it.lat, it.lon, it.altitude, it.satellites)
    }

    /**
     * Deletes and then inserts in one transaction, so the unit's stored sensors become exactly the
     * new list; an empty list clears them.
     */
    fun saveSensors(unitId: Long, sensors: List<UnitEvent>) = db.runInTransaction {
        db.sensorDao().deleteSensors(unitId)
        db.sensorDao().insertSensors(sensors.map { SensorEntity(unitId, it.id, it.name.orEmpty(), it.value) })
    }
}
