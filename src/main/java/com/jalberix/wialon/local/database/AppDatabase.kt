/*
 * Declares the Room database: the listed entity classes become tables, Converters handles column
 * types Room cannot store directly, and each abstract accessor tells Room which DAO to generate.
 * The companion holds hand-written migrations that step the schema one version at a time from 26
 * up to the current 31. They must be passed to the database builder so that an installed schema at
 * any version from 26 to 30 is upgraded in order rather than failing to open. The SQL in each
 * migration must produce exactly the tables, columns and indexes Room derives from the entity
 * classes, or Room's schema check rejects the database after migrating.
 */
package com.jalberix.wialon.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.jalberix.wialon.local.command.CommandDao
import com.jalberix.wialon.local.database.geofences.GeoFenceDao
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity
import com.jalberix.wialon.local.item.ItemDao
import com.jalberix.wialon.local.notifications.NotificationMessageDao
import com.jalberix.wialon.local.sensor.SensorsDao
import com.jalberix.wialon.local.session.MonitoringDao
import com.jalberix.wialon.local.unitstate.UnitStateDao
import com.jalberix.wialon.local.usermessages.UserMessagesDao

/**
 * The version must equal the end version of the newest migration below (31); raising it without
 * adding a matching Migration leaves Room no path to upgrade existing installs. Schema export is
 * off, so no JSON schema history is written.
 */
@Database(entities = [UnitEntity::class, PositionEntity::class, CommandEntity::class, MonitoringEntity::class,
    NotificationMessageEntity::class, SensorEntity::class, UserMessageEntity::class, GeoFenceEntity::class,
    GeoFenceDetailsEntity::class, ProfileFieldEntity::class, GeoFencesGroupEntity::class], version = 31, exportSchema = false)
/**
 * Applied database-wide, which lets GeoFencesGroupEntity's List<Long> be stored in the TEXT column
 * created by MIGRATION_30_31.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
    abstract fun commandDao(): CommandDao
    abstract fun unitStateDao(): UnitStateDao
    abstract fun monitoringDao(): MonitoringDao
    abstract fun sensorDao(): SensorsDao
    abstract fun userMessagesDao(): UserMessagesDao
    abstract fun geoFenceDao(): GeoFenceDao
    abstract fun notificationMessageDao(): NotificationMessageDao

    companion object {
        /**
         * The added columns are nullable, so existing rows hold NULL in them; the two new tables
         * start empty.
         */
        val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE units ADD COLUMN gprsCounter INTEGER")
                database.execSQL("ALTER TABLE units ADD COLUMN unitConnectionStatus INTEGER")
                database.execSQL("ALTER TABLE positions ADD COLUMN flag INTEGER")
                database.execSQL("ALTER TABLE commands ADD COLUMN connection_type TEXT")
                database.execSQL("CREATE TABLE geofences (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `description` TEXT, `type` INTEGER, `minX` REAL, `minY` REAL, `maxX` REAL, `maxY` REAL, `centerX` REAL, `centerY` REAL, `hasDetails` INTEGER NOT NULL)")
                // The index name follows Room's index_<table>_<columns> pattern so it matches the
                // entity's declared index, and the unique (resourceId, geofenceId) pair rejects a
                // second row for the same geofence of a resource.
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_resourceId_geofenceId` ON `geofences` (`resourceId`, `geofenceId`)")
                database.execSQL("CREATE TABLE `geofences_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` INTEGER, `area` REAL, `minVisibleZoom` INTEGER, `maxVisibleZoom` INTEGER, `perimeter` REAL)")
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_details_resourceId_geofenceId` ON `geofences_details` (`resourceId`, `geofenceId`)")
            }
        }
        val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE notificationMessages ADD COLUMN isRemoved INTEGER")
                // ALTER TABLE leaves existing rows NULL, so this sets every existing message to 0
                // and it reads as not removed.
                database.execSQL("UPDATE notificationMessages SET isRemoved = 0")
            }
        }

        val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The DEFAULT is needed because SQLite cannot add a NOT NULL column without one;
                // existing rows are filled with 0.
                database.execSQL("ALTER TABLE monitoring ADD COLUMN is_unit_update INTEGER DEFAULT 0 NOT NULL")
            }
        }

        val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE `profileFields` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unitId` INTEGER NOT NULL, `fieldId` INTEGER NOT NULL, `name` TEXT, `value` TEXT)")
                // One row per unit and field: inserting a second row with the same (unitId,
                // fieldId) violates this index.
                database.execSQL("CREATE UNIQUE INDEX `index_profileFields_unitId_fieldId` ON `profileFields` (`unitId`, `fieldId`)")
            }
        }

        val MIGRATION_30_31 = object : Migration(30, 31) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // geoFences is TEXT NOT NULL because the entity's List<Long> is stored through the
                // type converters and is never null on the entity side.
                database.execSQL("CREATE TABLE geofences_groups (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geoFencesGroupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `geoFences` TEXT NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_groups_resourceId_geoFencesGroupId` ON `geofences_groups` (`resourceId`, `geoFencesGroupId`)")
            }
        }
    }
}
