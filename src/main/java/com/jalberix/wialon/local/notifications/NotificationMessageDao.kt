/*
 * Inserts received push messages; insert returns the generated id of the new row.
 */
package com.jalberix.wialon.local.notifications

import androidx.room.Dao
import androidx.room.Insert
import com.jalberix.wialon.local.database.NotificationMessageEntity

@Dao
interface NotificationMessageDao {
    @Insert
    fun insert(message: NotificationMessageEntity): Long
}
