package com.jalberix.wialon.local.database

import android.content.Context
import androidx.room.Room
import androidx.room.TypeConverter

/** Id lists as comma-separated text (the geofences_groups.geoFences column). */
class Converters {
    /**
     * Example: [3, 7] is stored as "3,7".
     */
    @TypeConverter
    fun fromIds(ids: List<Long>): String = ids.joinToString(",")

    /**
     * Blank pieces are dropped and pieces trimmed, so "1, 2,,3" gives [1, 2, 3]; a non-numeric
     * piece throws NumberFormatException.
     */
    @TypeConverter
    fun toIds(text: String): List<Long> = text.split(',').filter { it.isNotBlank() }.map { it.trim().toLong() }
}

/** The app database, upgraded through every committed migration; a null [name] keeps it in memory. */
fun buildDatabase(context: Context, name: String? = "app.db"): AppDatabase =
    (if (name == null) Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
    else Room.databaseBuilder(context, AppDatabase::class.java, name))
        .addMigrations(AppDatabase.MIGRATION_26_27, AppDatabase.MIGRATION_27_28, AppDatabase.MIGRATION_28_29,
            AppDatabase.MIGRATION_29_30, AppDatabase.MIGRATION_30_31)
        .build()
