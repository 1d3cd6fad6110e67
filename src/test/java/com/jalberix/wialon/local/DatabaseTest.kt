/*
 * Builds a version 26 file with raw SQLiteDatabase calls and then opens it through buildDatabase,
 * so the app's migrations run against real old rows. The io helper runs each Room call on a fresh
 * single-thread executor and blocks for its result. The cache test logs in first so the repository
 * can fetch groups from the stub, then reads the cached rows back through the DAO.
 */
package com.jalberix.wialon.local

import android.database.sqlite.SQLiteDatabase
import com.jalberix.wialon.AppTest
import com.jalberix.wialon.local.database.buildDatabase
import com.jalberix.wialon.local.database.geofences.toData
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.Executors

/** Room opens the v31 database; a v26 one upgrades with its rows kept; geofence groups are cached. */
class DatabaseTest : AppTest() {

    /** Room refuses the main thread, as the app's use cases run on IO. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun v26DatabaseUpgradesKeepingRows() {
        // Creates the parent directory so the raw open can create the file there.
        val path = app.getDatabasePath("v26.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            V26.forEach(db::execSQL)
            // One unit row and one notification row give the migrations data to carry over.
            db.execSQL("INSERT INTO units (id, name) VALUES (?, ?)", arrayOf<Any>(101, "Truck 2"))
            db.execSQL("INSERT INTO notificationMessages (userId, text, time, isRead) VALUES (1, 'Hi', 5, 0)")
            // Setting version writes user_version 26, which is where the upgrade starts.
            db.version = 26
        }
        val db = buildDatabase(app, "v26.db")
        assertEquals("Truck 2", io { db.itemDao().getUnit(101) }?.name)
        // isRemoved is absent from the v26 table, so reading 0 for the old row shows the upgrade
        // added the column and filled it with 0.
        assertEquals(0L, io { db.query("SELECT isRemoved FROM notificationMessages", null).use { it.moveToFirst(); it.getLong(0) } })
        db.close()
    }

    @Test
    fun geoFenceGroupsAreCachedAndReadBack() {
        loginAs()
        // The fetch also stores the groups; the stub has one group, named Sites.
        val groups = io { component.geoFenceRepository.getGeoFencesGroups() }
        assertEquals(listOf("Sites"), groups.map { it.name })
        // Mapping the DAO rows with toData must give the same zone lists as the fetched groups.
        val cached = io { component.database.geoFenceDao().getGroups() }.toData()
        assertEquals(groups.map { it.geoFences }, cached.map { it.geoFences })
    }

    private companion object {
        /** The version 26 tables, as the migrations that follow it expect them. */
        val V26 = listOf(
            "CREATE TABLE units (id INTEGER NOT NULL PRIMARY KEY, name TEXT NOT NULL, iconUrl TEXT, hardware INTEGER, uid TEXT, phone TEXT, phone2 TEXT, customFields TEXT, adminFields TEXT, trailers TEXT, drivers TEXT, mileage REAL, engineHours REAL)",
            "CREATE TABLE positions (unitId INTEGER NOT NULL PRIMARY KEY, time INTEGER NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL, altitude REAL, speed REAL, course INTEGER, satellites INTEGER)",
            "CREATE TABLE commands (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, unitId INTEGER NOT NULL, name TEXT NOT NULL, commandType TEXT, param TEXT)",
            "CREATE TABLE monitoring (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, itemId INTEGER NOT NULL, is_hosting INTEGER NOT NULL)",
            "CREATE TABLE notificationMessages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, userId INTEGER NOT NULL, title TEXT, text TEXT NOT NULL, time INTEGER NOT NULL, isRead INTEGER NOT NULL)",
            "CREATE TABLE sensors (unitId INTEGER NOT NULL, sensorId INTEGER NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY(unitId, sensorId))",
            "CREATE TABLE userMessages (id INTEGER NOT NULL PRIMARY KEY, time INTEGER NOT NULL, title TEXT, text TEXT NOT NULL, isRead INTEGER NOT NULL)"
        )
    }
}
