/*
 * Fetches the user's messages as UserMessageData and marks a single message read by id.
 */
package com.jalberix.wialon.data.repository.usermessages

interface UserMessagesRemote {
    fun getMessages(): List<UserMessageData>
    fun markRead(id: Long)
}

data class UserMessageData(val id: Long = 0, val time: Long = 0, val subject: String = "", val text: String = "", val read: Boolean = false)
