package com.jalberix.wialon.data.repository.notifications

/**
 * Each fetch reads this user's own notifications on the server for the current session.
 */
interface NotificationRemote {
    fun getUnreadCount(): Int
    /** Returns the new notification id. */
    fun createNotification(resourceId: Long, name: String, type: String?, unitIds: List<Long>, text: String): Long
    /** null when this user has no push registration. */
    fun getPushRegistration(): PushRegistrationData?
    fun registerPush(registration: PushRegistrationData)
    fun updatePush(registration: PushRegistrationData)
}

/**
 * Every field has a default, so a registration can be built with only some fields set.
 */
data class PushRegistrationData(val token: String = "", val appName: String = "", val appId: String = "", val device: String = "")
