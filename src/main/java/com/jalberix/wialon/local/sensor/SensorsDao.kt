/*
 * Writes a unit's cached sensors. Deleting by unit before inserting drops sensors the new list no
 * longer has, since REPLACE only overwrites matching keys.
 */
package com.jalberix.wialon.local.sensor

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.database.SensorEntity

@Dao
interface SensorsDao {
    @Query("DELETE FROM sensors WHERE unitId = :unitId")
    fun deleteSensors(unitId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSensors(sensors: List<SensorEntity>)
}
