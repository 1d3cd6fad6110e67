/*
 * Sends notification creation and push registration to the server, stores received pushes locally
 * and keeps the server's user messages in the database. A push registration is also remembered in
 * the session as one joined app string and a token. User messages are fetched, merged with the ids
 * already read locally, and returned as the unread ones.
 */
package com.jalberix.wialon.data.repository.notifications

import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.usermessages.UserMessagesRemote
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.entities.PushRegistration
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.repository.NotificationRepository
import com.jalberix.wialon.local.database.AppDatabase
import com.jalberix.wialon.local.database.NotificationMessageEntity
import com.jalberix.wialon.local.database.UserMessageEntity

class NotificationDataRepository(
    private val remote: NotificationRemote,
    private val userMessagesRemote: UserMessagesRemote,
    private val sessionLocal: SessionLocal,
    private val db: AppDatabase
) : NotificationRepository {

    override fun createNotification(template: NotificationTemplate) {
        // A null controlType passes null as the type.
        remote.createNotification(template.resourceId, template.name, template.controlType?.type, template.unitIds, template.text)
    }

    /** Keeps the push's title and text (keys "title", "text" or "body"); "time" in seconds when sent. */
    override fun saveFcmMessage(data: Map<String, String>) {
        // The session user is used when the push has no parsable userId. A time of 90 becomes
        // 90,000 ms, and a missing time uses the device clock.
        db.notificationMessageDao().insert(NotificationMessageEntity(
            id = 0,
            userId = data["userId"]?.toLongOrNull() ?: sessionLocal.userId,
            title = data["title"],
            text = data["text"] ?: data["body"].orEmpty(),
            time = data["time"]?.toLongOrNull()?.times(1000) ?: System.currentTimeMillis(),
            isRead = false,
            isRemoved = false
        ))
    }

    override fun getUnreadNotificationsCount() = remote.getUnreadCount()

    override fun getPushRegistration() =
        remote.getPushRegistration()?.let { PushRegistration(it.appName, it.appId, it.device, it.token) }

    override fun registerPushes(registration: PushRegistration) {
        // The registration is remembered only after the server call returns, so a failed call
        // keeps the old values.
        remote.registerPush(registration.toData())
        remember(registration)
    }

    override fun updatePushes(registration: PushRegistration) {
        remote.updatePush(registration.toData())
        remember(registration)
    }

    private fun PushRegistration.toData() = PushRegistrationData(token, appName, appId, device)

    private fun remember(registration: PushRegistration) {
        // Joined with |, so app name A, app id B and device C give "A|B|C".
        sessionLocal.pushApp = "${registration.appName}|${registration.appId}|${registration.device}"
        sessionLocal.pushToken = registration.token
    }

    /** The server's messages, cached; one read here stays read. */
    override fun getUserMessages(): List<UserMessage> {
        // The read ids are taken before the insert overwrites the rows, so a message read here
        // stays read even when the server still reports it unread.
        val read = db.userMessagesDao().getReadIds().toSet()
        db.userMessagesDao().insertAll(userMessagesRemote.getMessages().map {
            UserMessageEntity(it.id, it.time * 1000, it.subject, it.text, it.read || it.id in read)
        })
        // Only unread rows are returned, with ids narrowed to Int.
        return db.userMessagesDao().getUnread().map { UserMessage(it.id.toInt(), it.title, it.text) }
    }

    override fun setUserMessageRead(messageId: Int) {
        // The server is updated first; if that call throws, the local row keeps its state.
        userMessagesRemote.markRead(messageId.toLong())
        db.userMessagesDao().markRead(messageId.toLong())
    }
}
