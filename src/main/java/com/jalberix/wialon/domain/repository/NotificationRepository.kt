package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.entities.PushRegistration
import com.jalberix.wialon.domain.entities.UserMessage

/** Notifications, push registration and user messages. Errors are thrown. */
interface NotificationRepository {

    /**
     * Creates a server notification from the template.
     */
    fun createNotification(template: NotificationTemplate)

    /** Stores a received push message (its data map) as an unread notification. */
    fun saveFcmMessage(data: Map<String, String>)

    /**
     * Counts the notifications saved by saveFcmMessage that are still unread.
     */
    fun getUnreadNotificationsCount(): Int

    /** The registration stored on the server for this user, or null. */
    fun getPushRegistration(): PushRegistration?

    fun registerPushes(registration: PushRegistration)

    /** Replaces the server's registration (another device's or an old token) with this one. */
    fun updatePushes(registration: PushRegistration)

    /** Unread messages, oldest first. */
    fun getUserMessages(): List<UserMessage>

    /**
     * After this the message is no longer unread, so getUserMessages leaves it out.
     */
    fun setUserMessageRead(messageId: Int)
}
