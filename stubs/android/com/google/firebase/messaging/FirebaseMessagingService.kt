// Stands in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging, not served here):
// only the members the app overrides. Whoever delivers pushes calls them on the service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
