/*
 * Feeds a push payload straight into onMessageReceived of an AppMessagingService that Robolectric
 * builds. Each test then checks the stored row count in the app's database and the notifications
 * that the shadow NotificationManager recorded. deliverPush returns only after the push is stored,
 * so the checks start from that state.
 */
package com.jalberix.wialon.fcm

import android.app.NotificationManager
import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.AppTest
import com.jalberix.wialon.data.Features
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppMessagingServiceTest : AppTest() {

    private val manager get() = app.getSystemService(NotificationManager::class.java)
    private val notifications get() = shadowOf(manager)

    /**
     * Counts stored push rows with raw SQL through the Room open helper.
     */
    private fun storedPushes() = component.database.openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM notificationMessages").use { it.moveToFirst(); it.getInt(0) }

    private fun deliverPush() {
        // The count is taken first, so the wait passes only once this push has added exactly one
        // row.
        val before = storedPushes()
        Robolectric.buildService(AppMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(
            "title" to "Truck 2", "text" to "Speed limit exceeded", "userId" to "1", "userName" to "admin", "serverHash" to "h1")))
        waitFor { storedPushes() == before + 1 }
    }

    @After
    fun restoreFeatures() {
        Features.notificationsTabEnabledLocal = true
    }

    @Test
    fun pushIsStoredAndPostedWithTheSavedRingtone() {
        // Ringtone id 17 must come back as the channel sound: INTERNAL_CONTENT_URI with 17
        // appended.
        component.settingsRepository.saveRingtoneId(17)
        deliverPush()
        waitFor { notifications.allNotifications.isNotEmpty() }
        val posted = notifications.allNotifications.single()
        assertEquals("Truck 2", posted.extras.getCharSequence("android.title").toString())
        assertEquals("Speed limit exceeded", posted.extras.getCharSequence("android.text").toString())
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 17),
            manager.getNotificationChannel(posted.channelId).sound)
    }

    @Test
    fun pushIsStoredButNotPostedWhenNotificationsAreNotAvailable() {
        Features.notificationsTabEnabledLocal = false
        deliverPush()
        // When nothing should be posted, there is no state to wait for, so the test sleeps while
        // the push is handled.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()  // the stored result reaches the callback
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
