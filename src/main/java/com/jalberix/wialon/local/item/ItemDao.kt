/*
 * Stores cached units and their profile fields. Unit inserts replace the row with the same id, and
 * profile field inserts replace on the unitId and fieldId index.
 */
package com.jalberix.wialon.local.item

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.database.ProfileFieldEntity
import com.jalberix.wialon.local.database.UnitEntity

@Dao
interface ItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUnit(unit: UnitEntity)

    /**
     * Null when the unit was never cached.
     */
    @Query("SELECT * FROM units WHERE id = :id")
    fun getUnit(id: Long): UnitEntity?

    @Query("DELETE FROM profileFields WHERE unitId = :unitId")
    fun deleteProfileFields(unitId: Long)

    /**
     * REPLACE only overwrites matching fields. Call deleteProfileFields first to drop fields a new
     * list no longer has.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfileFields(fields: List<ProfileFieldEntity>)

    @Query("SELECT * FROM profileFields WHERE unitId = :unitId ORDER BY fieldId")
    fun getProfileFields(unitId: Long): List<ProfileFieldEntity>
}
