/*
 * Keeps one last position per unit: insertPosition replaces the row with the same unitId, and
 * getPosition returns null when none was stored.
 */
package com.jalberix.wialon.local.unitstate

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.database.PositionEntity

@Dao
interface UnitStateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPosition(position: PositionEntity)

    @Query("SELECT * FROM positions WHERE unitId = :unitId")
    fun getPosition(unitId: Long): PositionEntity?
}
