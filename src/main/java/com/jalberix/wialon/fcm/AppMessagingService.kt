package com.jalberix.wialon.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentUris
import android.media.AudioAttributes
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.App
import com.jalberix.wialon.R

/** Receives pushes: stores each through [MessageReceivedHandler] and shows it with the account's ringtone. */
class AppMessagingService : FirebaseMessagingService() {

    /**
     * Read from the App on each use; the service's application must be App.
     */
    internal val component get() = (application as App).component

    /** The handler whose callback is running, so [getRingtoneId] can read its message. */
    internal var handling: MessageReceivedHandler? = null

    override fun onNewToken(token: String) {
        // Only stores the token; execute is called without a result callback.
        component.updateFcmToken().params(token).execute()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A new handler per message, so one push's fields never carry into the next.
        MessageReceivedHandler(this).handle(message)
    }

    /**
     * Looks up the ringtone saved in the settings for this account (0 = the system default; else the
     * id of a system sound in the media store) and posts the message being handled with it.
     */
    fun getRingtoneId(serverHash: String?, userId: Long, userName: String?) {
        // Posts nothing unless a handler's callback is running, since the data comes from it.
        val data = handling?.data ?: return
        val ringtoneId = component.settingsRepository.loadSettings().ringtoneId
        // Example: ringtoneId 42 gives INTERNAL_CONTENT_URI with /42 appended.
        val sound = if (ringtoneId == 0) Settings.System.DEFAULT_NOTIFICATION_URI
        else ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ringtoneId.toLong())
        val manager = getSystemService(NotificationManager::class.java)
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            // A channel's sound cannot be changed once it exists, so each ringtone gets its own
            // channel, e.g. messages_0 and messages_42.
            val channel = NotificationChannel("messages_$ringtoneId", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(sound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            manager.createNotificationChannel(channel)
            Notification.Builder(this, channel.id)
        } else @Suppress("DEPRECATION") Notification.Builder(this).setSound(sound)
        val notification = builder.setSmallIcon(R.drawable.ic_pin_ntf_event_general)
            .setContentTitle(data["title"] ?: userName ?: getString(R.string.app_name))
            .setContentText(data["text"] ?: data["body"])
            .setAutoCancel(true)
            .build()
        // The id is the data's hash, so an identical payload replaces its earlier notification
        // instead of adding one.
        manager.notify(data.hashCode(), notification)
    }
}
