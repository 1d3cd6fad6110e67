/*
 * Caches user messages and their read flags.
 */
package com.jalberix.wialon.local.usermessages

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.database.UserMessageEntity

@Dao
interface UserMessagesDao {
    /**
     * REPLACE overwrites the whole row for an id already stored, including isRead.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(messages: List<UserMessageEntity>)

    @Query("SELECT id FROM userMessages WHERE isRead = 1")
    fun getReadIds(): List<Long>

    /**
     * Returns unread messages only, oldest first by time, which is the order GetUserMessages
     * promises.
     */
    @Query("SELECT * FROM userMessages WHERE isRead = 0 ORDER BY time")
    fun getUnread(): List<UserMessageEntity>

    @Query("UPDATE userMessages SET isRead = 1 WHERE id = :id")
    fun markRead(id: Long)
}
